/*
 * Holds one shared lazy-list item lambda that adds a fixed vertical gap.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$EVMNetworkSelectScreenKt` {
    /**
     * The LazyItemScope receiver ties it to lazy-list item content; the 24dp Spacer only takes up
     * height and draws nothing.
     */
    internal val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.Companion.height(24.dp))
    }
}
