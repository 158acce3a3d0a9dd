/*
 * Holds one fragment record read from JSON by fastjson. Each property is bound to a snake_case key
 * through @JSONField, and a key missing from the input leaves its default of zero, empty string or
 * false.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. All
 * properties are var and can be changed after decoding.
 */
data class MyFragmentItem(
    @JSONField(name = "user_fragment_id")
    var userFragmentId: Long = 0,

    @JSONField(name = "box_id")
    var boxId: Long = 0,

    @JSONField(name = "fragment_id")
    var fragmentId: Long = 0,

    @JSONField(name = "name")
    var name: String = "",

    @JSONField(name = "description")
    var description: String = "",

    @JSONField(name = "rarity")
    var rarity: String = "",

    @JSONField(name = "image")
    var image: String = "",

    @JSONField(name = "source")
    var source: Int = 0,

    @JSONField(name = "created_at")
    var createdAt: String = "",

    @JSONField(name = "on_sale")
    var onSale: Boolean = false,

    @JSONField(name = "market_id")
    var marketId: Long = 0,

    @JSONField(name = "market_price")
    var marketPrice: Double = 0.0
)
