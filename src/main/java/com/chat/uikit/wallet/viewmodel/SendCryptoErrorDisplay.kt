/*
 * Error for display, given either as a string resource id or as literal text.
 */
package com.chat.uikit.wallet.viewmodel

sealed class SendCryptoErrorDisplay {
    data class FromRes(val resId: Int) : SendCryptoErrorDisplay()
    data class FromText(val text: String) : SendCryptoErrorDisplay()
}
