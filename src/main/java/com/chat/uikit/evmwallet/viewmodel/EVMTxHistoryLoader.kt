package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMWalletEntry
import com.chat.uikit.evmwallet.network.AlchemyClient

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/** Fetches both transfer directions and the account tokens in parallel and populates state. */
internal suspend fun EVMTxHistoryViewModel.loadTransactions(
    network: EVMNetwork, wallet: EVMWalletEntry
) = coroutineScope {
    // In / out / token-list are independent sources, fetch concurrently.
    // The first load starts without a page key in either direction.
    val outDeferred = async {
        AlchemyClient.getAssetTransfers(
            storageKey = network.storageKey,
            address = wallet.evmAddress,
            direction = AlchemyClient.TransferDirection.FROM,
            pageKey = null
        )
    }
    val inDeferred = async {
        AlchemyClient.getAssetTransfers(
            storageKey = network.storageKey,
            address = wallet.evmAddress,
            direction = AlchemyClient.TransferDirection.TO,
            pageKey = null
        )
    }
    val tokensDeferred = async { loadAccountTokens(wallet.evmAddress, network) }

    // Each result pairs records with the next page key. If any fetch throws, coroutineScope
    // cancels the others and rethrows, so state is left unchanged.
    val (outRecords, nextOutKey) = outDeferred.await()
    val (inRecords, nextInKey) = inDeferred.await()
    val accountTokens = tokensDeferred.await()
    // Outgoing records come first, then incoming; no sorting or deduplication happens here.
    val newRecords = (outRecords + inRecords)

    // Token USD prices are looked up by symbol; on failure no prices are applied.
    val symbols = newRecords.map { it.assetSymbol }.distinct()
    // Prices are read by uppercased symbol; a missing symbol or failed lookup gives priceUsd 0.0.
    val prices = runCatching { AlchemyClient.getTokenPrices(symbols) }.getOrDefault(emptyMap())
    val pricedRecords = newRecords.map { record ->
        record.copy(priceUsd = prices[record.assetSymbol.uppercase()] ?: 0.0)
    }

    // hasMore stays true while either direction still holds a page key.
    _uiState.value = _uiState.value.copy(
        isLoading = false,
        allRecords = pricedRecords,
        filterTokens = mergeFilterTokens(accountTokens, pricedRecords, network),
        outPageKey = nextOutKey,
        inPageKey = nextInKey,
        hasMore = nextOutKey != null || nextInKey != null,
        errorMsg = null
    )
}
