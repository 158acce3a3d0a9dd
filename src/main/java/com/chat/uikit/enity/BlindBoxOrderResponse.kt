/*
 * Holds a blind box order result that fastjson fills from snake_case keys; a key absent from the
 * JSON leaves its field at zero or an empty string.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Money values are typed as Double.
 */
data class BlindBoxOrderResponse(
    @JSONField(name = "order_id") var orderId: String = "",
    @JSONField(name = "total_usd") var totalUsd: Double = 0.0,
    @JSONField(name = "fee_usd") var feeUsd: Double = 0.0,
    @JSONField(name = "payable_usd") var payableUsd: Double = 0.0,
    @JSONField(name = "payable_amount") var payableAmount: Double = 0.0,
    @JSONField(name = "token_symbol") var tokenSymbol: String = "",
    @JSONField(name = "status") var status: String = ""
)
