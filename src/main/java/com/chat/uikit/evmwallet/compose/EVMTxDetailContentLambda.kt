/*
 * Returns a composable block for a transaction detail entry, built from its label, value, colors,
 * amount, direction, pending state and an optional click handler.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composable
import com.chat.uikit.evmwallet.compose.theme.EVMColors

@Composable
internal fun evmTxDetailContentLambda(
    label: String,
    value: String,
    colors: EVMColors,
    amount: Long,
    isOutgoing: Boolean,
    isPending: Boolean,
    onClick: (() -> Unit)?
): @Composable () -> Unit =
    {
    }
