package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 市场列表响应
 */
data class FragmentMarketResponse(
    @JSONField(name = "count") var count: Long = 0,
    @JSONField(name = "list") var list: List<FragmentMarketItem> = emptyList()
)
