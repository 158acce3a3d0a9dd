/*
 * Holds one blind box entry as fastjson reads it, with snake_case keys such as min_value and
 * max_value mapped onto camelCase properties.
 */
package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * Has the same fields as BlindBoxDetailResponse minus rewards and fragments; numbers default to
 * zero and strings to empty.
 */
data class BlindBoxMarketItem(
    @JSONField(name = "id")
    var id: Int = 0,

    @JSONField(name = "name")
    var name: String = "",

    @JSONField(name = "description")
    var description: String = "",

    @JSONField(name = "icon")
    var icon: String = "",

    @JSONField(name = "price")
    var price: Double = 0.0,

    @JSONField(name = "sold")
    var sold: Int = 0,

    @JSONField(name = "total")
    var total: Int = 0,

    @JSONField(name = "min_value")
    var minValue: Double = 0.0,

    @JSONField(name = "max_value")
    var maxValue: Double = 0.0,

    @JSONField(name = "probability")
    var probability: Double = 0.0
)
