package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 盲盒购买信息
 */
data class BlindBoxBuyInfo(
    @JSONField(name = "box_id")
    var boxId: Int = 0,

    @JSONField(name = "name")
    var name: String = "",

    @JSONField(name = "description")
    var description: String = "",

    @JSONField(name = "icon")
    var icon: String = "",

    @JSONField(name = "price")
    var price: Double = 0.0,

    @JSONField(name = "min_quantity")
    var minQuantity: Int = 1,

    @JSONField(name = "max_quantity")
    var maxQuantity: Int = 100,

    @JSONField(name = "quick_options")
    var quickOptions: List<Int> = emptyList(),

    @JSONField(name = "recommend_token")
    var recommendToken: RecommendToken? = null
)
