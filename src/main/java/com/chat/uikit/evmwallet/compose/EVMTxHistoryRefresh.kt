/*
 * Reloads the transaction history with the true argument each time the refresh counter changes,
 * and skips the initial zero.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import com.chat.uikit.evmwallet.viewmodel.EVMTxHistoryViewModel

@Composable
internal fun refreshTxHistory(vm: EVMTxHistoryViewModel, refreshTrigger: State<Int>) {
    LaunchedEffect(refreshTrigger.value) { if (refreshTrigger.value > 0) vm.load(true) }
}
