/*
 * Keeps two content lambdas for LazyItemScope as top-level values, so each is built once: one
 * shows RecordHeader and the other adds blank vertical space.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val recordHeaderItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
    RecordHeader()
}

internal val spacerItem: @Composable (LazyItemScope.() -> Unit) = @Composable {
    // The two 12.dp terms add up to a 24 dp gap.
    Spacer(Modifier.height(12.dp + 12.dp))
}
