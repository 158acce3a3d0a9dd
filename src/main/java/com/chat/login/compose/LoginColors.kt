/*
 * Holds one colour for each role on the login screens, plus isDark to tell a dark set from a light
 * one.
 */
package com.chat.login.compose

import androidx.compose.ui.graphics.Color

data class LoginColors(
    val background: Color,
    val cardBackground: Color,
    val inputBackground: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textHint: Color,
    val accentOrange: Color,
    val accentOrangeSoft: Color,
    val border: Color,
    val divider: Color,
    val shadowColor: Color,
    val isDark: Boolean
)
