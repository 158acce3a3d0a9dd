package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

// Blind Box Claim Warehouse
data class BlindBoxReceiveRequest(
    @JSONField(name = "send_id") var sendId: Int = 0
)
