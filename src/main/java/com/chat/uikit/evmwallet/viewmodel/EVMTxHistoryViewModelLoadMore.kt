/*
 * Fetches the next page of outgoing and incoming transfers concurrently and appends them to the
 * view model's UI state. Each side is requested only while its page key is non-null. The returned
 * keys replace the old ones, and hasMore stays true while either side still has a key. Any
 * exception leaves the state unchanged.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMWalletEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * 加载更多（滚动加载下一页，两侧并发）
 */
suspend fun CoroutineScope.loadMore(state: EVMTxHistoryViewModel.UiState, model: EVMTxHistoryViewModel, network: EVMNetwork, entry: EVMWalletEntry,) {
    try {
        val outDeferred = if (state.outPageKey != null) async { fetchOutgoingPage(network, entry, state) } else null
        val inDeferred = if (state.inPageKey != null) async { fetchIncomingPage(network, entry, state) } else null
        // A side with no key contributes no records and a null key.
        val (newOut, outKey) = outDeferred?.await() ?: Pair(emptyList(), null)
        val (newIn, inKey) = inDeferred?.await() ?: Pair(emptyList(), null)
        val allNewRecords = state.allRecords + newOut + newIn
        val updatedFilterTokens = model.mergeFilterTokens(state.filterTokens, allNewRecords, network)
        model._uiState.value = state.copy(
            allRecords = allNewRecords,
            filterTokens = updatedFilterTokens,
            outPageKey = outKey,
            inPageKey = inKey,
            hasMore = outKey != null || inKey != null,
        )
    } catch (_: Exception) { }
}
