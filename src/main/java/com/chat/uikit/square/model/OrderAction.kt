/*
 * One action-bar button: its kind, string-resource label and emphasis flag.
 */
package com.chat.uikit.square.model

import androidx.annotation.StringRes

data class OrderAction(
    val type: OrderActionType,
    @StringRes val labelResId: Int,
    val primary: Boolean = false,
)
