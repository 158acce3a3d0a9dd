/*
 * Wraps a count and a list of UpgradeLogItem records, defaulting to zero and an empty list.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

data class UpgradeLogResponse(
    @JSONField(name = "count") var count: Int = 0,
    @JSONField(name = "list") var list: List<UpgradeLogItem> = emptyList()
)
