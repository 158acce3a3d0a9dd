package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

//盲盒详情响应
data class BlindBoxDetailResponse(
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
    var probability: Double = 0.0,

    @JSONField(name = "rewards")
    var rewards: List<BlindBoxReward> = emptyList(),

    @JSONField(name = "fragments")
    var fragments: List<BlindBoxFragment> = emptyList()
)
