/*
 * Holds one shared RowScope composable lambda whose body is empty, so it draws nothing.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$EVMCommonKt` {
    internal val emptyRowContent: @Composable RowScope.() -> Unit = {
    }
}
