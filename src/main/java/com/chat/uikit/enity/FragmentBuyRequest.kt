package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 购买碎片请求参数
 */
data class FragmentBuyRequest(
    @JSONField(name = "chat_pwd")
    var chatPwd: String = ""
)
