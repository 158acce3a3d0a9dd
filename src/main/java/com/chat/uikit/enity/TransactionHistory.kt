package com.chat.uikit.enity

/**
 * 交易历史列表响应
 */
data class TransactionHistory(
    var count: Int = 0,
    var list: List<TransactionHistoryItem> = emptyList()
)
