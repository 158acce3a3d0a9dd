/*
 * Holds two shared composable lambdas; each draws the Material 3 default bottom-sheet drag handle,
 * so both render the same output.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

object `ComposableSingletons$EVMSendScreenComponentsKt` {
    internal val `lambda$_1161523591`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    internal val `lambda$890608390`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
