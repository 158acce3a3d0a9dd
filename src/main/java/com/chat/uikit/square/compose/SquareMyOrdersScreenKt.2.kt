package com.chat.uikit.square.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@Composable
private fun MyOrdersEmptyState(onRetry: () -> Unit) {
    val colors = LocalSquareColors.current
    Column(
        Modifier
            .fillMaxWidth()
            .padding(start = 40.dp, end = 40.dp, top = 80.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Image(
            painter = painterResource(R.mipmap.icon_squere_empty),
            contentDescription = null,
            modifier = Modifier.size(width = 260.dp, height = 152.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(Modifier.height(20.dp))
        Text(
            stringResource(R.string.no_data),
            color = colors.textPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(32.dp))
        // The whole 48dp pill is the tap target for onRetry.
        Box(
            Modifier
                .fillMaxWidth()
                .height(48.dp)
                .clip(RoundedCornerShape(24.dp))
                .background(colors.accentOrange)
                .clickable(onClick = onRetry),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(R.string.tap_to_retry),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

// Tries each known input format in turn; falls back to the raw string if none parses.
private fun formatOrderTime(createdAt: String): String {
    if (createdAt.isBlank()) return ""
    val patterns = listOf(
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd HH:mm:ss"
    )
    val output = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault())
    for (pattern in patterns) {
        runCatching {
            // Locale.US keeps parsing independent of the device's locale.
            val parser = SimpleDateFormat(pattern, Locale.US).apply {
                // Only the offset-less pattern uses this zone; the XXX patterns take the offset
                // from the string, so their instants are shifted into the device zone on output.
                timeZone = TimeZone.getDefault()
            }
            // A null parse result becomes null here, and a ParseException is caught by
            // runCatching, so either case moves on to the next pattern. parse(String) ignores
            // trailing text, so the last pattern also accepts input with extra characters after
            // the seconds.
            output.format(parser.parse(createdAt) ?: return@runCatching null)
        }.getOrNull()?.let { return it }
    }
    // Unparseable input is shown unchanged rather than hidden.
    return createdAt
}
