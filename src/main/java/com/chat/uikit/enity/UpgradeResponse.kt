package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/** 升级执行结果 */
data class UpgradeResponse(
    @JSONField(name = "consumed")
    var consumed: Int = 0,
    @JSONField(name = "produced")
    var produced: Int = 0,
    @JSONField(name = "qty")
    var qty: Int = 0,
    @JSONField(name = "success_count")
    var successCount: Int = 0,
    @JSONField(name = "failed_count")
    var failedCount: Int = 0,
    @JSONField(name = "pity_count")
    var pityCount: Int = 0,
    @JSONField(name = "pity_threshold")
    var pityThreshold: Int = 0,
    @JSONField(name = "to_name")
    var toName: String = "",
    @JSONField(name = "to_image")
    var toImage: String = "",
    @JSONField(name = "to_rarity")
    var toRarity: String = "",
)
