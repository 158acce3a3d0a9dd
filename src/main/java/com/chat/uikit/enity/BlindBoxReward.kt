package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 盲盒中的随机奖励
 */
data class BlindBoxReward(
    @JSONField(name="name")
    var name: String = "",
    @JSONField(name="rarity")
    var rarity: String = "",
    @JSONField(name="image")
    var image: String = "",
    @JSONField(name="value_min")
    var valueMin: Double = 0.0,
    @JSONField(name="value_max")
    var valueMax: Double = 0.0,
    @JSONField(name="probability")
    var probability: Double = 0.0  // 概率
)
