/*
 * Fetches one page of the active wallet's transfer history by asking for outgoing and incoming
 * transfers at the same time. Each side is paged by its own key. The caller passes back outFromKey
 * and inToKey from the previous Page. The two result lists are merged, outgoing first, and
 * filtered to the caller's token symbols. done is true once neither side reports a further key,
 * and with no active wallet an empty finished page comes back at once.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.model.EVMTxRecord
import com.chat.uikit.evmwallet.network.AlchemyClient
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Pages the active wallet's transfers through Alchemy: outgoing (FROM) and incoming (TO) sides,
 * each with its own page key. The asset keys ("eip155:<chainId>/slip44:60") name the chain.
 */
internal object AlchemyTxProvider {

    /**
     * A null outFromKey or inToKey means that side has no more pages. done is true when both are
     * null.
     */
    class Page(
        val records: List<EVMTxRecord>,
        val outFromKey: String?,
        val inToKey: String?,
        val done: Boolean,
    )

    suspend fun fetchAll(
        fromKey: String,
        toKey: String,
        fromPageKey: String?,
        toPageKey: String?,
        tokens: List<EVMToken>,
    ): Page = coroutineScope {
        val address = EVMWalletStore.activeWallet?.evmAddress ?: return@coroutineScope Page(emptyList(), null, null, true)
        val outNetwork = networkKeyOf(fromKey)
        val inNetwork = networkKeyOf(toKey)
        // A side is fetched on its first page (null key, first call) or while it has a next page.
        val firstCall = fromPageKey == null && toPageKey == null
        val out = async {
            if (firstCall || fromPageKey != null) AlchemyClient.getAssetTransfers(outNetwork, address, AlchemyClient.TransferDirection.FROM, fromPageKey)
            else Pair(emptyList(), null)
        }
        val incoming = async {
            if (firstCall || toPageKey != null) AlchemyClient.getAssetTransfers(inNetwork, address, AlchemyClient.TransferDirection.TO, toPageKey)
            else Pair(emptyList(), null)
        }
        /**
         * Once a side has run out on a later call (its page key is null while the other's is not),
         * it yields an empty list and a null next key. From then on done depends only on the other
         * side.
         */
        val (outRecords, outNext) = out.await()
        val (inRecords, inNext) = incoming.await()
        /**
         * Symbols are compared in upper case, so a token "usdt" keeps records whose assetSymbol is
         * "USDT". An empty tokens list turns the filter off and keeps every record.
         */
        val symbols = tokens.map { it.symbol.uppercase() }.toSet()
        val records = (outRecords + inRecords).filter { symbols.isEmpty() || it.assetSymbol.uppercase() in symbols }
        Page(records, outNext, inNext, outNext == null && inNext == null)
    }

    /**
     * Parses the chain id between "eip155:" and "/", so "eip155:137/slip44:60" gives 137. Built-in
     * networks are searched before custom ones, so a built-in wins when both share a chain id. An
     * id that is not numeric or not found gives "" as the network key.
     */
    private fun networkKeyOf(assetKey: String): String {
        val chainId = assetKey.substringAfter("eip155:").substringBefore("/").toLongOrNull()
        return EVMNetworkConfig.getBuiltinNetworks().firstOrNull { it.chainId == chainId }?.storageKey
            ?: EVMCustomNetworkStore.getAllNetworks().firstOrNull { it.chainId == chainId }?.storageKey
            ?: ""
    }
}
