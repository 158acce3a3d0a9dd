/*
 * Fetches one page of transfers sent from the wallet, resuming from the outgoing page key. It
 * mirrors the incoming fetch but uses direction FROM.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMWalletEntry
import com.chat.uikit.evmwallet.model.EVMTxRecord
import com.chat.uikit.evmwallet.network.AlchemyClient

import kotlin.Pair

internal suspend fun fetchOutgoingPage(
    network: EVMNetwork, wallet: EVMWalletEntry, state: EVMTxHistoryViewModel.UiState
): Pair<List<EVMTxRecord>, String?> {
    // A returned null page key means no outgoing pages remain.
    return AlchemyClient.getAssetTransfers(
        storageKey = network.storageKey,
        address = wallet.evmAddress,
        direction = AlchemyClient.TransferDirection.FROM,
        pageKey = state.outPageKey
    )
}
