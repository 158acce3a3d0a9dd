/*
 * These are labels for filtering transactions: all, received or sent.
 */
package com.chat.uikit.wallet.viewmodel

enum class TransactionAmountFilter(val label: String) {
    ALL("全部"),
    RECEIVE("接收"),
    SEND("发送")
}
