package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 工成结果
 */
data class ComposeLogResult(
    @JSONField(name = "name")
    var name: String = "",
    @JSONField(name = "image")
    var image: String = ""
)
