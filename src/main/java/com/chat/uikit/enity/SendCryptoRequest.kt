package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 发送加密货币请求
 */
data class SendCryptoRequest(
    @JSONField(name = "symbol")
    var symbol: String = "",
    
    @JSONField(name = "network")
    var network: String = "",
    
    @JSONField(name = "to_address")
    var toAddress: String = "",
    
    @JSONField(name = "amount")
    var amount: Double = 0.0
)
