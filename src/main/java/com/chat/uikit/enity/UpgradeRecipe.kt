package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 碎片升级可用条目，含持有数 held_count 与可升级上限 max_qty。
 */
data class UpgradeRecipe(
    @JSONField(name = "id")
    var id: Long = 0,

    @JSONField(name = "name")
    var name: String = "",

    @JSONField(name = "from_fragment_id")
    var fromFragmentId: Long = 0,
    @JSONField(name = "from_name")
    var fromName: String = "",
    @JSONField(name = "from_image")
    var fromImage: String = "",
    @JSONField(name = "from_rarity")
    var fromRarity: String = "",
    @JSONField(name = "from_rwa_no")
    var fromRwaNo: String = "",
    @JSONField(name = "from_count")
    var fromCount: Int = 0,

    @JSONField(name = "to_fragment_id")
    var toFragmentId: Long = 0,
    @JSONField(name = "to_name")
    var toName: String = "",
    @JSONField(name = "to_image")
    var toImage: String = "",
    @JSONField(name = "to_rarity")
    var toRarity: String = "",
    @JSONField(name = "to_rwa_no")
    var toRwaNo: String = "",
    @JSONField(name = "to_fragment_no")
    var toFragmentNo: String = "",
    @JSONField(name = "to_count")
    var toCount: Int = 0,

    @JSONField(name = "held_count")
    var heldCount: Int = 0,
    @JSONField(name = "max_qty")
    var maxQty: Int = 0,
)
