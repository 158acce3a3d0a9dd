package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

// Blind Box Order
data class BlindBoxOrderRequest(
    @JSONField(name = "box_id") var boxId: Int = 0,
    @JSONField(name = "quantity") var quantity: Int = 1,
    @JSONField(name = "token_symbol") var tokenSymbol: String = ""
)
