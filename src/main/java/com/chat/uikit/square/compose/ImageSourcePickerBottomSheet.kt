/*
 * Shows a modal bottom sheet with two full-width rows, take a photo or pick from the album,
 * separated by a thin divider. Colors are read from LocalSquareColors, except the divider's fixed
 * gray. Tapping either row calls onDismiss first and then that row's action, both in the same
 * click. Dismissing the sheet without tapping a row calls only onDismiss.
 */
package com.chat.uikit.square.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R

private val DividerColor = Color(0xFFE8E8E8)

/** 拍照 / 从相册选择 选取器 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageSourcePickerBottomSheet(
    onDismiss: () -> Unit,
    onTakePhoto: () -> Unit,
    onPickAlbum: () -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height, with no half-expanded
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val colors = LocalSquareColors.current

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        containerColor = colors.background,
    ) {
        // navigationBarsPadding keeps the second row above the system navigation bar instead of
        // under it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding(),
        ) {
            // Both rows use the same order: the dismiss callback runs before the selected action,
            // so the caller learns the sheet is closing before the camera or album action runs.
            ImageSourceOption(
                text = stringResource(R.string.square_publish_take_photo),
                textColor = colors.textPrimary,
                backgroundColor = colors.background,
                onClick = {
                    onDismiss()
                    onTakePhoto()
                },
            )

            HorizontalDivider(
                thickness = 0.5.dp,
                color = DividerColor,
            )

            ImageSourceOption(
                text = stringResource(R.string.square_publish_pick_album),
                textColor = colors.textPrimary,
                backgroundColor = colors.background,
                onClick = {
                    onDismiss()
                    onPickAlbum()
                },
            )
        }
    }
}

/**
 * Builds one fixed 56dp row that is clickable over its whole width, not just over its text.
 */
@Composable
private fun ImageSourceOption(
    text: String,
    textColor: Color,
    backgroundColor: Color,
    onClick: () -> Unit,
) {
    // background comes before clickable in the chain, so the press ripple is drawn on top of the
    // row color.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(backgroundColor)
            .clickable { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // The Text fills the row and is center-aligned, so the label is centered even if it wraps
        // to several lines.
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
        )
    }
}
