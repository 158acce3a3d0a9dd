/*
 * Holds two shared lazy-list item lambdas that each add empty vertical space, one of 4dp and one
 * of 16dp.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$EVMTokenDetailScreenKt` {
    /**
     * The smaller 4dp gap; the LazyItemScope receiver means it runs only as lazy-list item
     * content.
     */
    internal val smallGapItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.Companion.height(4.dp))
    }

    /**
     * The larger 16dp gap, built the same way as the lambda above.
     */
    internal val gapItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.Companion.height(16.dp))
    }
}
