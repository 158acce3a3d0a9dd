/*
 * Wraps one page of GuaranteeItem records together with the count reported alongside them.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class GuaranteeItemListResponse(
    @JSONField(name = "count") var count: Int = 0,
    @JSONField(name = "list") var list: List<GuaranteeItem> = emptyList(),
)
