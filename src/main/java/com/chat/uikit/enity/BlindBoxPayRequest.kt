package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

// Blind Box Pay
data class BlindBoxPayRequest(
    @JSONField(name = "chat_pwd") var chatPwd: String = ""
)
