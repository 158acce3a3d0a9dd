package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 挂单响应
 */
data class FragmentSellResponse(
    @JSONField(name = "ids") var ids: List<Long> = emptyList(),
    @JSONField(name = "count") var count: Int = 0
)
