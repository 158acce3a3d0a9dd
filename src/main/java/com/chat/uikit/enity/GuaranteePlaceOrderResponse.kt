/*
 * Holds the reply to placing a guarantee order: the order number, payment status and expiry time,
 * read from snake_case JSON keys.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class GuaranteePlaceOrderResponse(
    /** 订单编号 */
    @JSONField(name = "order_no")
    var orderNo: String = "",
    /** 支付状态 */
    @JSONField(name = "status")
    var status: Int = 0,
    /** 过期时间 */
    @JSONField(name = "expire_at")
    var expireAt: String = ""
)
