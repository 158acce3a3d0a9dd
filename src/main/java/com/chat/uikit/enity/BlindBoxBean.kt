/*
 * Describes one blind box record, mapping snake_case JSON keys to Kotlin properties through
 * fastjson JSONField names.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Every property has a default, so a no-argument constructor exists and JSON keys that are absent
 * keep zero or empty-string values.
 */
data class BlindBoxBean(
    @JSONField(name = "warehouse_id")
    var warehouseId: Int = 0,
    @JSONField(name = "order_id")
    var orderId: Int = 0,
    @JSONField(name = "box_id")
    var boxId: Int = 0,
    @JSONField(name = "box_name")
    var boxName: String = "",
    @JSONField(name = "box_icon")
    var boxIcon: String = "",
    @JSONField(name = "box_type")
    var boxType: String = "",
    @JSONField(name = "status")
    var status: Int = 0,
    @JSONField(name = "created_at")
    var createdAt: String = ""
)
