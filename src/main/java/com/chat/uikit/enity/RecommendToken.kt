package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 推荐代币实体
 */
data class RecommendToken(
    @JSONField(name = "symbol")
    var symbol: String = "",
    
    @JSONField(name = "name")
    var name: String = "",
    
    @JSONField(name = "network")
    var network: String = "",
    
    @JSONField(name = "price")
    var price: Double = 0.0,
    
    @JSONField(name = "fee_usd")
    var feeUsd: Double = 0.0,
    
    @JSONField(name = "icon")
    var icon: String = ""
)
