/*
 * Colors for a screen's background, cards, text, EVM banner, icons and divider, plus an isDark
 * flag.
 */
package com.chat.uikit.fragment.compose

import androidx.compose.ui.graphics.Color

data class MyScreenColors(
    val background: Color,
    val cardBackground: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val evmBannerBackground: Color,
    val iconTint: Color,
    val divider: Color,
    val isDark: Boolean
)
