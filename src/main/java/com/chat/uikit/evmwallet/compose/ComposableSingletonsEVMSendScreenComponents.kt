/*
 * Holds two shared composable lambdas; each draws the Material 3 default bottom-sheet drag handle,
 * so both render the same output.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

object `ComposableSingletons$EVMSendScreenComponentsKt` {
    internal val tokenSheetDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    internal val feeSheetDragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
