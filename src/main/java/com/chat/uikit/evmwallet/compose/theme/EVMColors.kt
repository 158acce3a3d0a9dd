package com.chat.uikit.evmwallet.compose.theme

import androidx.compose.ui.graphics.Color

/**
 * EVM Wallet Design System — Colors (Compose)
 *
 * Semantic color roles of the wallet, with a flag for the dark variant.
 */
data class EVMColors(
    // Backgrounds (4)
    val pageBackground: Color,
    val cardBackground: Color,
    val inputBackground: Color,
    val sheetBackground: Color,
    // Text (5)
    val textPrimary: Color,
    val textSecondary: Color,
    val textAccent: Color,
    val textGreen: Color,
    val textRed: Color,
    // Text On Color (1)
    val textOnAccent: Color,
    // Separators (1)
    val separator: Color,
    // Icons (3)
    val iconBackground: Color,
    val iconOrangeBackground: Color,
    val iconGreenBackground: Color,
    // Borders (3)
    val cardBorder: Color,
    val cardBorderSelected: Color,
    val inputBorder: Color,
    // Buttons (5)
    val btnPrimaryBg: Color,
    val btnPrimaryText: Color,
    val btnAccentBg: Color,
    val btnDisabledBg: Color,
    val btnDisabledText: Color,
    // Functional Backgrounds (3)
    val warnCardBackground: Color,
    val safeCardBackground: Color,
    val selectedItemBackground: Color,
    // Tab (1)
    val tabIndicator: Color,
    val isDark: Boolean,
)
