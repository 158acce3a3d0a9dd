/*
 * Holds fixed composable lambdas as shared singleton values, created once with the object. One is
 * a SemiBold confirm label for a row-scoped slot, and three are identical bottom-sheet drag
 * handles.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.chat.uikit.R

object `ComposableSingletons$EVMAuthKt` {
    /**
     * The RowScope receiver means it can only be passed where a row content lambda is expected;
     * the label text comes from the evm_confirm string resource.
     */
    internal val `lambda$693929182`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.evm_confirm),
            fontWeight = FontWeight.SemiBold
        )
    }

    internal val `lambda$1188805806`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    internal val `lambda$1797898959`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }

    internal val `lambda$2131610183`: @Composable () -> Unit = {
        BottomSheetDefaults.DragHandle()
    }
}
