package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 工成记录
 */
data class ComposeLogResponse(
    @JSONField(name = "count")
    var count: Int = 0,
    @JSONField(name = "list")
    var list: List<ComposeLogItem> = emptyList()
)
