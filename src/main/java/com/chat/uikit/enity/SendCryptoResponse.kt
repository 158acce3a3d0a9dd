package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 发送加密货币响应
 */
data class SendCryptoResponse(
    @JSONField(name = "withdraw_id")
    var withdrawId: Int = 0,
    
    @JSONField(name = "status")
    var status: Int = 0,
    
    @JSONField(name = "msg")
    var msg: String = "",
    
    @JSONField(name = "fee")
    var fee: Double = 0.0,
    
    @JSONField(name = "actual_amount")
    var actualAmount: Double = 0.0
)
