package com.chat.uikit.square.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R

/**
 * Maps status codes 0 to 6 to their labels; any other code, negative included, falls back to the
 * label for 0. It is composable because stringResource reads the current configuration.
 */
@Composable
private fun orderStatusFallback(status: Int): String {
    val res = when (status) {
        0 -> R.string.square_order_status_0
        1 -> R.string.square_order_status_1
        2 -> R.string.square_order_status_2
        3 -> R.string.square_order_status_3
        4 -> R.string.square_order_status_4
        5 -> R.string.square_order_status_5
        6 -> R.string.square_order_status_6
        else -> R.string.square_order_status_0
    }
    return stringResource(res)
}

@Composable
private fun MyOrdersOutlineButton(text: String, onClick: () -> Unit) {
    val c = LocalSquareColors.current
    val shape = RoundedCornerShape(16.dp)
    // Clip comes first so the border and click area follow the rounded shape. Padding comes last
    // so it sits inside the border. Clicks show no ripple because indication is null.
    Text(
        text = text,
        modifier = Modifier
            .clip(shape)
            .border(1.dp, if (c.isDark) Color(0xFF444444) else Color(0xFFDDDDDD), shape)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onClick() })
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = c.textPrimary,
        fontSize = 13.sp
    )
}

@Composable
private fun MyOrdersPrimaryButton(text: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    // Clipping before the background keeps the orange fill inside the rounded corners.
    Text(
        text = text,
        modifier = Modifier
            .clip(shape)
            .background(Color(0xFFFF7A00))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onClick() })
            .padding(horizontal = 12.dp, vertical = 6.dp),
        color = Color.White,
        fontSize = 13.sp
    )
}
