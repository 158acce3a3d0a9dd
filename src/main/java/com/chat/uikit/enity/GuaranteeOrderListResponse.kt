/*
 * Binds the JSON count and list fields to guarantee orders, defaulting to zero and an empty list.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class GuaranteeOrderListResponse(
    @JSONField(name = "count") var count: Int = 0,
    @JSONField(name = "list") var list: List<GuaranteeOrder> = emptyList(),
)
