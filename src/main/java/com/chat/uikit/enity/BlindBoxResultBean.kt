package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 盲盒开箱结果
 */
data class BlindBoxResultBean(
    @JSONField(name="user_fragment_id")
    var userFragmentId: Int = 0,
    @JSONField(name="fragment_id")
    var fragmentId: Int = 0,
    var name: String = "",
    var description: String = "",
    var rarity: String = "",
    var image: String = ""
)
