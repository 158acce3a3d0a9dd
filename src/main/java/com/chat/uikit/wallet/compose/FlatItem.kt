/*
 * Mixes date headers and transactions in one list; the "header_" and "tx_" prefixes keep the two
 * kinds' stableKeys from colliding.
 */
package com.chat.uikit.wallet.compose

import com.chat.uikit.enity.TransactionHistoryItem

/**
 * 交易记录扁平列表项
 */
internal sealed class FlatItem(val stableKey: String) {
    data class Header(val date: String) : FlatItem("header_$date")
    data class Tx(val item: TransactionHistoryItem) : FlatItem("tx_${item.id}")
}
