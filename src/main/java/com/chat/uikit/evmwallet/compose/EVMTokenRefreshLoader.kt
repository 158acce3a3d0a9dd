/*
 * Reloads the seed token through the detail view model each time the shared refresh counter
 * changes.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.viewmodel.EVMTokenDetailViewModel

@Composable
internal fun refreshSeedToken(
    seedToken: EVMToken?,
    refreshTrigger: State<Int>,
    vm: EVMTokenDetailViewModel
) {
    LaunchedEffect(refreshTrigger.value) {
        // A counter of zero, as at first composition, or a null seed skips the load.
        if (refreshTrigger.value > 0) seedToken?.let { vm.load(it, true) }
    }
}
