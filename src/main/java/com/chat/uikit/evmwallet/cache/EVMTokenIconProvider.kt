/*
 * Resolves one display icon URL for an EVM token and keeps the result in a memory cache keyed by
 * chain id and contract address. On a cache miss, resolveIconUrl builds an ordered list of
 * candidate URLs from the caller's preferred URL, the token's own icon URL, a fixed symbol table,
 * a chain-slug URL pattern and the asset platform loader. It then picks the first candidate
 * through EVMInflightTracker and caches only non-null results.
 */
package com.chat.uikit.evmwallet.cache

import com.chat.base.evmwallet.store.EVMAssetPlatformLoader
import com.chat.uikit.evmwallet.model.EVMToken

object EVMTokenIconProvider {

    /**
     * A cache hit returns straight away, so candidate order only matters on the first resolution
     * of a key; a later call with a different preferredUrl still gets the cached value.
     */
    suspend fun resolveIconUrl(
        token: EVMToken,
        preferredUrl: String? = null
    ): String? {
        // For example, chainId 1 and contract 0xabc give the key "1:0xabc", so the same contract
        // on two chains is cached separately.
        val key = "${token.chainId}:${token.contractAddress}"

        EVMIconMemoryCache.get(key)?.let { return it }

        // Candidate icon URLs, most preferred first.
        val candidates = buildList {
            if (!preferredUrl.isNullOrBlank()) add(preferredUrl)
            // The token's URL is skipped when it equals the preferred URL, which is already first
            // in the list.
            if (token.iconUrl.isNotBlank() && preferredUrl != token.iconUrl) add(token.iconUrl)

            // The symbol is uppercased before lookup, so "usdt" and "USDT" both match the
            // uppercase keys.
            KNOWN_SYMBOL_ICONS[token.symbol.uppercase()]?.let(::add)

            // This URL is only added when chainId is non-null, the chain has a slug in
            // TRUST_WALLET_SLUGS and the contract address is not blank.
            token.chainId?.let { cid ->
                TRUST_WALLET_SLUGS[cid]?.let { slug ->
                    if (token.contractAddress.isNotBlank()) {
                        add("https://assets-cdn.trustwallet.com/blockchains/$slug/assets/${token.contractAddress}/logo.png")
                    }
                }
            }

            // When the contract address is blank, the asset platform's small image for the chain
            // is used as a candidate.
            if (token.contractAddress.isBlank()) {
                EVMAssetPlatformLoader.getByChainId(token.chainId)
                    ?.image?.small?.let(::add)
            }
        }.distinct()

        // The fetch lambda makes no request: it returns the highest-ranked candidate, or null if
        // every source was empty.
        val resolved = EVMInflightTracker.getOrFetch(key) {
            candidates.firstOrNull()
        }

        // A null result is not cached, so the next call for this key builds the candidates again.
        if (resolved != null) {
            EVMIconMemoryCache.put(key, resolved)
        }
        return resolved
    }

    /**
     * Keys are uppercase to match the uppercased symbol lookup, and each wrapped symbol shares the
     * URL of its unwrapped counterpart.
     */
    private val KNOWN_SYMBOL_ICONS = mapOf(
        "USDT" to "https://coin-images.coingecko.com/coins/images/325/small/Tether.png?1696501661",
        "USDC" to "https://coin-images.coingecko.com/coins/images/6319/small/USD_Coin_icon.png?1696506694",
        "DAI" to "https://coin-images.coingecko.com/coins/images/9956/small/Badge_Dai.png?1696509996",
        "BUSD" to "https://coin-images.coingecko.com/coins/images/9576/small/BUSD.png?1696509654",
        "ETH" to "https://coin-images.coingecko.com/coins/images/279/small/ethereum.png?1696501628",
        "WETH" to "https://coin-images.coingecko.com/coins/images/279/small/ethereum.png?1696501628",
        "BNB" to "https://coin-images.coingecko.com/coins/images/825/small/bnb-icon2_2x.png?1696501970",
        "WBNB" to "https://coin-images.coingecko.com/coins/images/825/small/bnb-icon2_2x.png?1696501970",
        "MATIC" to "https://coin-images.coingecko.com/coins/images/4713/small/polygon.png?1698233745",
        "POL" to "https://coin-images.coingecko.com/coins/images/4713/small/polygon.png?1698233745",
        "AVAX" to "https://coin-images.coingecko.com/coins/images/12559/small/Avalanche_Circle_RedWhite_Trans.png?1696512369",
        "WAVAX" to "https://coin-images.coingecko.com/coins/images/12559/small/Avalanche_Circle_RedWhite_Trans.png?1696512369",
        "FTM" to "https://coin-images.coingecko.com/coins/images/4001/small/Fantom_round.png?1696504642",
        "WFTM" to "https://coin-images.coingecko.com/coins/images/4001/small/Fantom_round.png?1696504642",
        "WBTC" to "https://coin-images.coingecko.com/coins/images/7598/small/wrapped_bitcoin_wbtc.png?1696507857",
        "LINK" to "https://coin-images.coingecko.com/coins/images/877/small/chainlink-new-logo.png?1696502009",
        "UNI" to "https://coin-images.coingecko.com/coins/images/12504/small/uniswap-logo.png?1720676669"
    )

    /**
     * Maps a chain id to the path segment used in the blockchains URL; more than one id can map to
     * the same slug, as 42161 and 42170 both do.
     */
    private val TRUST_WALLET_SLUGS = mapOf(
        1L to "ethereum",
        56L to "smartchain",
        137L to "polygon",
        42161L to "arbitrum",
        42170L to "arbitrum",
        10L to "optimism",
        8453L to "base",
        43114L to "avalanchec",
        250L to "fantom",
        25L to "cronos",
        100L to "xdai",
        324L to "zksync",
        59144L to "linea",
        534352L to "scroll",
        5000L to "mantle",
        81457L to "blast",
        1101L to "polygonzkevm",
        1284L to "moonbeam",
        1285L to "moonriver",
        42220L to "celo",
        2222L to "kava",
        204L to "opbnb",
        1088L to "metis",
        169L to "manta",
        252L to "fraxtal",
        167000L to "taiko",
        7777777L to "zora",
        34443L to "mode",
        1135L to "lisk",
        1868L to "soneium",
        48900L to "zircuit",
        1329L to "sei",
        14L to "flare",
        30L to "rsk",
        288L to "boba",
        122L to "fuse",
        199L to "bittorrent",
        1116L to "core",
        369L to "pulse",
        2000L to "dogechain",
        66L to "okc",
        321L to "kcc",
        2020L to "ronin",
        1313161554L to "aurora",
        592L to "astar",
        1030L to "conflux",
        7700L to "canto",
        9001L to "evmos",
        108L to "thundercore",
        888L to "wanchain",
        40L to "telos",
        8217L to "klaytn",
        4689L to "iotex",
        106L to "velas",
        57L to "syscoin",
        52L to "coinex",
        96L to "bitkub",
        11235L to "haqq"
    )
}
