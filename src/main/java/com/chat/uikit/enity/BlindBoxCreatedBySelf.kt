/*
 * Holds one blind-box record that fastjson decodes, mapping each snake_case JSON key onto a
 * mutable property. Keys missing from the JSON keep their defaults of zero, an empty string or
 * zero BigDecimal.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, which
 * fastjson can instantiate before setting fields.
 */
data class BlindBoxCreatedBySelf(
    @JSONField(name = "box_id")
    var boxId: Int = 0,

    @JSONField(name = "icon")
    var icon: String = "",

    @JSONField(name = "send_amount")
    var sendAmount: java.math.BigDecimal = java.math.BigDecimal(0.0),

    @JSONField(name = "box_count")
    var boxCount: Int = 0,

    @JSONField(name = "remain_count")
    var remainCount: Int = 0,

    @JSONField(name = "remain_amount")
    var remainAmount: java.math.BigDecimal = java.math.BigDecimal(0.0),

    @JSONField(name = "avg_amount")
    var avgAmount: java.math.BigDecimal = java.math.BigDecimal(0.0),

    @JSONField(name = "normal_rate")
    var normalRate: Int = 0,

    @JSONField(name = "rare_rate")
    var rareRate: Int = 0,

    @JSONField(name = "status")
    var status: Int = 0,

    @JSONField(name = "created_at")
    var createdAt: String = ""
)
