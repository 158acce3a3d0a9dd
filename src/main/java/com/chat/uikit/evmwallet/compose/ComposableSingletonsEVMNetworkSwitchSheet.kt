/*
 * Holds one shared composable lambda drawing the Material 3 default bottom-sheet drag handle.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

object `ComposableSingletons$EVMNetworkSwitchSheetKt` {
    internal val `lambda$1231277533`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
