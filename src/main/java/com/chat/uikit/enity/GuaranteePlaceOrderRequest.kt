/*
 * Maps the chatPwd and remark strings to the JSON keys chat_pwd and remark.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class GuaranteePlaceOrderRequest(
    @JSONField(name = "chat_pwd") var chatPwd: String = "",
    @JSONField(name = "remark") var remark: String = "",
)
