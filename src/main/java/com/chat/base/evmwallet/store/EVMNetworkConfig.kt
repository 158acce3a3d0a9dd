/*
 * Holds a fixed table of EVM chain records and resolves string keys against it. Every lookup goes
 * through networkMatches, which treats a few BSC and zkSync spellings as the same name, so alias
 * keys resolve to one entry. findByStorageKey checks the built-in table first and falls back to
 * EVMCustomNetworkStore; nativeSymbol and canonicalStorageKey build on it and supply defaults for
 * unknown keys. getPopularNetworks and getMoreNetworks split the table into a curated, ordered
 * head and the remainder. No mutable state is kept here; all data is fixed when the object
 * initialises.
 */
package com.chat.base.evmwallet.store

/** Built-in EVM chains */
object EVMNetworkConfig {

    /**
     * Keys are compared with storageKey through networkMatches, so each must equal a storageKey or
     * an alias of one. A key with no match is silently dropped rather than failing. All 14 keys
     * currently match exactly one entry, and this list, not the table, sets the popular order.
     */
    private val POPULAR_ORDER = listOf(
        "Ethereum", "BSC", "Polygon", "Base", "Arbitrum", "Optimism",
        "Avalanche", "Linea", "Scroll", "Mantle", "Blast", "zkSync",
        "opBNB", "Metis",
    )

    /**
     * Declaration order is the order that getBuiltinNetworks and getMoreNetworks expose.
     * storageKey is the lookup key and differs from displayName for several entries, such as BNB
     * Smart Chain stored as BSC and Arbitrum One stored as Arbitrum. None of the 21 entries sets
     * assetPlatformId or nativeCoinId, so both stay empty strings, and several entries leave
     * iconUrl empty. Each explorerBaseUrl ends in /tx/.
     */
    private val builtinNetworks = listOf(
        EVMNetwork(
            displayName = "Ethereum",
            storageKey = "Ethereum",
            subtitle = "以太坊主网",
            symbol = "ETH",
            rpcUrl = "https://ethereum.publicnode.com",
            chainId = 1L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_ethereum.jpg",
            explorerBaseUrl = "https://etherscan.io/tx/",
            isEIP1559 = true,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "BNB Smart Chain",
            storageKey = "BSC",
            subtitle = "币安智能链",
            symbol = "BNB",
            rpcUrl = "https://bsc.publicnode.com",
            chainId = 56L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_binance.jpg",
            explorerBaseUrl = "https://bscscan.com/tx/",
            isEIP1559 = false,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Polygon",
            storageKey = "Polygon",
            subtitle = "Polygon PoS 链",
            symbol = "MATIC",
            rpcUrl = "https://polygon.publicnode.com",
            chainId = 137L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_polygon.jpg",
            explorerBaseUrl = "https://polygonscan.com/tx/",
            isEIP1559 = true,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Base",
            storageKey = "Base",
            subtitle = "Base 主网",
            symbol = "ETH",
            rpcUrl = "https://mainnet.base.org",
            chainId = 8453L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_base.jpg",
            explorerBaseUrl = "https://basescan.org/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "Arbitrum One",
            storageKey = "Arbitrum",
            subtitle = "Arbitrum One",
            symbol = "ETH",
            rpcUrl = "https://arb1.arbitrum.io/rpc",
            chainId = 42161L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_arbitrum.jpg",
            explorerBaseUrl = "https://arbiscan.io/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "Optimism",
            storageKey = "Optimism",
            subtitle = "Optimistic Ethereum",
            symbol = "ETH",
            rpcUrl = "https://mainnet.optimism.io",
            chainId = 10L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_optimism.jpg",
            explorerBaseUrl = "https://optimistic.etherscan.io/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "Avalanche C-Chain",
            storageKey = "Avalanche",
            subtitle = "Avalanche C-Chain",
            symbol = "AVAX",
            rpcUrl = "https://api.avax.network/ext/bc/C/rpc",
            chainId = 43114L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_avalanche.jpg",
            explorerBaseUrl = "https://snowtrace.io/tx/",
            isEIP1559 = true,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Linea",
            storageKey = "Linea",
            subtitle = "Linea 主网",
            symbol = "ETH",
            rpcUrl = "https://rpc.linea.build",
            chainId = 59144L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_linea.jpg",
            explorerBaseUrl = "https://lineascan.build/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "Scroll",
            storageKey = "Scroll",
            subtitle = "Scroll 主网",
            symbol = "ETH",
            rpcUrl = "https://scroll.publicnode.com",
            chainId = 534352L,
            iconUrl = "",
            explorerBaseUrl = "https://scrollscan.com/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "Mantle",
            storageKey = "Mantle",
            subtitle = "Mantle 主网",
            symbol = "MNT",
            rpcUrl = "https://mantle.publicnode.com",
            chainId = 5000L,
            iconUrl = "",
            explorerBaseUrl = "https://mantlescan.info/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "Blast",
            storageKey = "Blast",
            subtitle = "Blast 主网",
            symbol = "ETH",
            rpcUrl = "https://blast.publicnode.com",
            chainId = 81457L,
            iconUrl = "",
            explorerBaseUrl = "https://blastscan.io/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "zkSync Era",
            storageKey = "zkSync",
            subtitle = "zkSync Era 主网",
            symbol = "ETH",
            rpcUrl = "https://mainnet.era.zksync.io",
            chainId = 324L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_zksync.jpg",
            explorerBaseUrl = "https://explorer.zksync.io/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "opBNB",
            storageKey = "opBNB",
            subtitle = "opBNB 主网",
            symbol = "BNB",
            rpcUrl = "https://opbnb.publicnode.com",
            chainId = 204L,
            iconUrl = "",
            explorerBaseUrl = "https://opbnbscan.com/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "Metis",
            storageKey = "Metis",
            subtitle = "Metis Andromeda",
            symbol = "METIS",
            rpcUrl = "https://metis.publicnode.com",
            chainId = 1088L,
            iconUrl = "",
            explorerBaseUrl = "https://andromeda-explorer.metis.io/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
        EVMNetwork(
            displayName = "Fantom Opera",
            storageKey = "Fantom",
            subtitle = "Fantom 网络",
            symbol = "FTM",
            rpcUrl = "https://fantom.publicnode.com",
            chainId = 250L,
            iconUrl = "https://icons.llamao.fi/icons/chains/rsz_fantom.jpg",
            explorerBaseUrl = "https://ftmscan.com/tx/",
            isEIP1559 = false,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Gnosis",
            storageKey = "Gnosis",
            subtitle = "Gnosis Chain",
            symbol = "xDAI",
            rpcUrl = "https://gnosis.publicnode.com",
            chainId = 100L,
            iconUrl = "",
            explorerBaseUrl = "https://gnosisscan.io/tx/",
            isEIP1559 = false,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Cronos",
            storageKey = "Cronos",
            subtitle = "Cronos 主网",
            symbol = "CRO",
            rpcUrl = "https://cronos-evm.publicnode.com",
            chainId = 25L,
            iconUrl = "",
            explorerBaseUrl = "https://cronoscan.com/tx/",
            isEIP1559 = false,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Kava",
            storageKey = "Kava",
            subtitle = "Kava EVM",
            symbol = "KAVA",
            rpcUrl = "https://evm.kava.io",
            chainId = 2222L,
            iconUrl = "",
            explorerBaseUrl = "https://kavascan.com/tx/",
            isEIP1559 = true,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Celo",
            storageKey = "Celo",
            subtitle = "Celo 主网",
            symbol = "CELO",
            rpcUrl = "https://celo.publicnode.com",
            chainId = 42220L,
            iconUrl = "",
            explorerBaseUrl = "https://celoscan.io/tx/",
            isEIP1559 = true,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Moonbeam",
            storageKey = "Moonbeam",
            subtitle = "Moonbeam 主网",
            symbol = "GLMR",
            rpcUrl = "https://moonbeam.publicnode.com",
            chainId = 1284L,
            iconUrl = "",
            explorerBaseUrl = "https://moonbeam.moonscan.io/tx/",
            isEIP1559 = false,
            isLayer2 = false,
        ),
        EVMNetwork(
            displayName = "Polygon zkEVM",
            storageKey = "Polygon zkEVM",
            subtitle = "Polygon zkEVM",
            symbol = "ETH",
            rpcUrl = "https://polygon-zkevm.publicnode.com",
            chainId = 1101L,
            iconUrl = "",
            explorerBaseUrl = "https://zkevm.polygonscan.com/tx/",
            isEIP1559 = true,
            isLayer2 = true,
        ),
    )

    /**
     * Returns the table itself in declaration order; networks from EVMCustomNetworkStore are not
     * part of it.
     */
    fun getBuiltinNetworks(): List<EVMNetwork> = builtinNetworks

    /** 热门网络：按 POPULAR_ORDER 顺序排列的内置网络 */
    fun getPopularNetworks(): List<EVMNetwork> {
        // Walks POPULAR_ORDER and takes the first table entry matching each key, so the output
        // follows that list. For the key BSC, networkMatches also accepts storageKeys of BNB Chain
        // or BNB Smart Chain. With the current table this yields all 14 keys, in order.
        return POPULAR_ORDER.mapNotNull { key ->
            builtinNetworks.firstOrNull { networkMatches(it.storageKey, key) }
        }
    }

    /** 更多网络：除热门外的其余内置网络 */
    fun getMoreNetworks(): List<EVMNetwork> {
        // The complement of getPopularNetworks under the same matching rule. Together the two
        // lists cover every built-in entry exactly once.
        // Built-in order is kept. The current table gives 7 entries: Fantom, Gnosis, Cronos, Kava,
        // Celo, Moonbeam, Polygon zkEVM.
        return builtinNetworks.filter { network ->
            POPULAR_ORDER.none { networkMatches(network.storageKey, it) }
        }
    }

    /**
     * Searches the built-ins first with alias-aware matching and consults EVMCustomNetworkStore
     * only when none matches, so for a key that matches a built-in, the built-in record is
     * returned. Example: BNB Chain matches the BSC entry and is returned without reaching the
     * custom store.
     */
    fun findByStorageKey(key: String): EVMNetwork? {
        return builtinNetworks.firstOrNull { networkMatches(it.storageKey, key) }
            ?: EVMCustomNetworkStore.findNetworkByKey(key)
    }

    /**
     * Case-sensitive equality widened by two alias groups; the result is the same whichever
     * argument comes first. Any two names in the same group match: BNB Chain and BSC give true,
     * and zkSync Era and zkSync give true. Names in different groups do not match: bsc and BSC
     * give false, and BSC and zkSync give false.
     */
    fun networkMatches(a: String, b: String): Boolean {
        // Covers every name outside the alias groups, plus identical aliases.
        if (a == b) return true
        val bscGroup = setOf("BSC", "BNB Chain", "BNB Smart Chain")
        val zkGroup = setOf("zkSync", "zkSync Era")
        // Both names must sit in the same group; one name from each group does not match.
        return (a in bscGroup && b in bscGroup) || (a in zkGroup && b in zkGroup)
    }

    fun nativeSymbol(storageKey: String): String {
        // Unknown keys default to ETH rather than null. Example: Fantom gives FTM, BNB Chain gives
        // BNB via the BSC entry, and an unmatched key gives ETH.
        return findByStorageKey(storageKey)?.symbol ?: "ETH"
    }

    /** 将网络别名映射为规范 storageKey */
    fun canonicalStorageKey(key: String): String {
        // Maps an alias onto the stored key of the network it resolves to, for example zkSync Era
        // to zkSync and BNB Smart Chain to BSC. A key that resolves to nothing is returned
        // unchanged, so the result is never null.
        return findByStorageKey(key)?.storageKey ?: key
    }
}
