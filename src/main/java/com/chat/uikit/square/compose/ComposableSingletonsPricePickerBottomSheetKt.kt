/*
 * Holds three fixed composable lambdas for the price picker bottom sheet: a 22 dp close image, a
 * 22 sp text glyph in TextPrimary, and a white medium-weight confirm label. As object fields they
 * are reused as the same instances on every recomposition, and @JvmField exposes each as a static
 * field to Java.
 */
package com.chat.uikit.square.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R

object ComposableSingletonsPricePickerBottomSheetKt {

    /**
     * With a null contentDescription, accessibility services treat the icon as decorative.
     */
    @JvmField
    val closeIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.mipmap.icon_close_k),
            contentDescription = null,
            modifier = Modifier.size(22.dp)
        )
    }

    @JvmField
    val closeGlyph: @Composable () -> Unit = {
        Text(
            text = "\u232b",
            color = TextPrimary,
            fontSize = 22.sp
        )
    }

    @JvmField
    val confirmButtonText: @Composable () -> Unit = {
        Text(
            text = stringResource(id = R.string.square_publish_confirm),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
