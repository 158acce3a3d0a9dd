package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 工成材料
 */
data class ComposeLogMaterial(
    @JSONField(name = "fragment_id")
    var fragmentId: Long = 0,
    @JSONField(name = "fragment_name")
    var fragmentName: String = "",
    @JSONField(name = "rarity")
    var rarity: String = "",
    @JSONField(name = "fragment_image")
    var fragmentImage: String = "",
    @JSONField(name = "total_consumed")
    var totalConsumed: Int = 0,
    @JSONField(name = "count_per_batch")
    var countPerBatch: Int = 0
)
