/*
 * Groups the ten colors of one palette with an isDark flag, so a whole theme passes as one value
 * that compares by contents.
 */
package com.chat.uikit.square.compose

import androidx.compose.ui.graphics.Color

data class SquareColors(
    val background: Color,
    val pageBackground: Color,
    val cardBackground: Color,
    val searchBarBackground: Color,
    val imagePlaceholder: Color,
    val avatarPlaceholder: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val accentOrange: Color,
    val accentGreen: Color,
    val isDark: Boolean
)
