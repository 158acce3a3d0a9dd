/*
 * Applies a symbol filter passed through the navigation view model to the history view model, then
 * reloads the history.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel
import com.chat.uikit.evmwallet.viewmodel.EVMTxHistoryViewModel

@Composable
internal fun syncTxHistoryFilter(navVm: EVMNavViewModel, vm: EVMTxHistoryViewModel) {
    LaunchedEffect(navVm.txHistoryFilterSymbol) {
        navVm.txHistoryFilterSymbol?.let {
            // Clearing the symbol after applying it makes the hand-off one-shot.
            vm.setFilterSymbol(it); navVm.txHistoryFilterSymbol = null
        }
        vm.load(true)

    }
}
