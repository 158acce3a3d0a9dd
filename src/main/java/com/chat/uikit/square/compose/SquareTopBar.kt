/*
 * Draws the shared 56dp top bar for the square pages. The Box centers its children by default, so
 * the title sits in the middle of the full width whatever the icon and action take, while the back
 * icon is moved to the start with align.
 */
package com.chat.uikit.square.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The square pages' top bar: back icon at the start, the title centered, an optional action at the end. */
@Composable
internal fun SquareTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    action: @Composable BoxScope.() -> Unit = {},
) {
    val colors = LocalSquareColors.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(56.dp)
            .padding(horizontal = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The bare icon is the tap target for onBack, with no padding added around it.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null,
            tint = colors.textPrimary,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .clickable { onBack() },
        )
        Text(title, color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Medium)
        // action runs in the BoxScope and is centered like the title unless it sets its own
        // alignment, e.g. Modifier.align(Alignment.CenterEnd).
        action()
    }
}
