package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 担保订单 DTO。
 *
 * 缺省的字段为空字符串/0，币种缺省为 USDT。
 */
data class GuaranteeOrder(
    @JSONField(name = "order_no") var orderNo: String = "",
    @JSONField(name = "item_no") var itemNo: String = "",
    @JSONField(name = "buyer_uid") var buyerUid: String = "",
    @JSONField(name = "buyer_name") var buyerName: String = "",
    @JSONField(name = "seller_uid") var sellerUid: String = "",
    @JSONField(name = "seller_name") var sellerName: String = "",
    @JSONField(name = "title") var title: String = "",
    @JSONField(name = "price") var price: Double = 0.0,
    @JSONField(name = "token_symbol") var tokenSymbol: String = "USDT",
    @JSONField(name = "status") var status: Int = 0,
    @JSONField(name = "status_label") var statusLabel: String = "",
    @JSONField(name = "is_safe") var isSafe: Int = 0,
    @JSONField(name = "expire_at") var expireAt: String = "",
    @JSONField(name = "paid_at") var paidAt: String = "",
    @JSONField(name = "delivered_at") var deliveredAt: String = "",
    @JSONField(name = "completed_at") var completedAt: String = "",
    @JSONField(name = "created_at") var createdAt: String = "",
)
