/*
 * Draws a full-width bar, 56 dp high, with the icon and the title in the same tint. The caller
 * sets what a tap on the icon does through onBack. The icon and its spoken description can be
 * swapped, and they default to the auto-mirrored back arrow and the common back string.
 */
package com.chat.uikit.wallet.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R

/** The wallet pages' top bar: a back (or close) icon at the start and the title centered. */
@Composable
internal fun WalletTopBar(
    title: String,
    tint: Color,
    onBack: () -> Unit,
    icon: ImageVector = Icons.AutoMirrored.Filled.ArrowBack,
    iconDescription: String = stringResource(R.string.common_back),
) {
    // A Box is used rather than a Row, so the title is centred on the whole bar width and not on
    // the space left beside the icon, whatever icon is passed.
    Box(Modifier.fillMaxWidth().height(56.dp)) {
        // The clickable modifier comes after padding and size, so only the 24 dp icon takes taps
        // and the 16 dp start inset does not.
        Icon(
            icon,
            iconDescription,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .padding(start = 16.dp)
                .size(24.dp)
                .clickable { onBack() },
            tint = tint,
        )
        Text(
            title,
            modifier = Modifier.align(Alignment.Center),
            color = tint,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
