/*
 * Holds one shared composable lambda that draws the Material 3 default bottom-sheet drag handle.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.runtime.Composable

object `ComposableSingletons$EVMExportKeyScreenKt` {
    internal val dragHandle: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
