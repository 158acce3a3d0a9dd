package com.chat.uikit.enity

/** 收款 USDT 网络展示数据 */
data class ReceiveUsdtNetworkDisplay(
    val name: String,
    val fullLabel: String,
    val feeDesc: String,
    val address: String,
)
