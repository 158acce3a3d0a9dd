package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 盲盒领取详情
 */
data class BlindBoxClaimDetail(
    @JSONField(name = "claimed_uid")
    var claimedUid: String = "", // 领取人UID

    @JSONField(name = "claimed_name")
    var claimedName: String = "", // 领取人名字

    @JSONField(name = "claimed_at")
    var claimedAt: String = "", // 领取时间

    @JSONField(name = "claim_count")
    var claimCount: Int = 0 // 领取数量
)
