/*
 * Pairs a display label with a day count for a confirmation-period choice.
 */
package com.chat.uikit.square.model

data class ConfirmDaysOption(
    val label: String,
    val days: Int,
)
