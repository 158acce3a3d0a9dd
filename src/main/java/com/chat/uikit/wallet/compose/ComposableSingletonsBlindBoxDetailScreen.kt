/*
 * Keeps three button-label lambdas for RowScope as top-level values, built once: two matching
 * cancel labels in DarkText at 15 sp, and a bold verify label whose string is read during
 * composition.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.chat.uikit.R

internal val outlinedCancelLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.action_cancel), color = DarkText, fontSize = 15.sp)
}

/**
 * With no color given, Text falls back to the surrounding content color, unlike the DarkText cancel
 * labels.
 */
internal val verifyButtonLabel: @Composable (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.blind_box_verify), fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

/**
 * Has the same text, color and size as outlinedCancelLabel, but a change to one leaves the other
 * as it is.
 */
internal val outlinedCancelLabel_buttons: @Composable (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.action_cancel), color = DarkText, fontSize = 15.sp)
}
