package com.chat.uikit.wallet.compose

import androidx.compose.ui.graphics.Color

/**
 * Color palette for the transaction history theme, in a light and a dark variant.
 */
data class TransactionHistoryColors(
    val isDark: Boolean,
    val background: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val greenAmount: Color,
    val redAmount: Color,
    val sheetBackground: Color,
    val sheetItemBackground: Color
)
