/*
 * Holds one fragment record read by fastjson, pairing a required count with held_count and an
 * enough flag from JSON.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * A missing key keeps its default: ids and counts 0, strings empty, and enough false.
 */
data class ComposeItem(
    @JSONField(name = "fragment_id") var fragmentId: Long = 0L,
    @JSONField(name = "fragment_name") var fragmentName: String = "",
    @JSONField(name = "fragment_image") var fragmentImage: String = "",
    @JSONField(name = "rarity") var rarity: String = "",
    @JSONField(name = "count") var count: Int = 0,
    @JSONField(name = "held_count") var heldCount: Int = 0,
    @JSONField(name = "enough") var enough: Boolean = false,
)
