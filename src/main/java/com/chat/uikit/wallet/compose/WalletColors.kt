package com.chat.uikit.wallet.compose

import androidx.compose.ui.graphics.Color

/**
 * Theme colors for the wallet Compose screen.
 */
data class WalletColors(
    val background: Color,
    val pageBackground: Color,
    val surfaceBackground: Color,
    val coinIconBackground: Color,
    val balanceCardGradientStart: Color,
    val balanceCardGradientEnd: Color,
    val cardBackground: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textGreen: Color,
    val textRed: Color,
    val divider: Color,
    val cardOverlayText: Color,
    val cardOverlaySecondary: Color,
    val actionButtonBorder: Color,
    val actionButtonBackground: Color,
    val isDark: Boolean
)
