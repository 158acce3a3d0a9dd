package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 购买碎片响应
 */
data class FragmentBuyResponse(
    @JSONField(name = "order_id")
    var orderId: String = "",
    @JSONField(name = "status")
    var status: String = "",
    @JSONField(name = "total_usd")
    var totalUsd: Double = 0.0,
    @JSONField(name = "payable_amount")
    var payableAmount: Double = 0.0,
    @JSONField(name = "token_symbol")
    var tokenSymbol: String = ""
)
