package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 代币网络信息
 */
data class TokenNetwork(
    @JSONField(name = "network")
    var network: String = "",
    
    @JSONField(name = "label")
    var label: String = "",
    
    @JSONField(name = "fee_level")
    var feeLevel: String = ""
)
