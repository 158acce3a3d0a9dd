package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 领取状态查询响应
 */
data class BlindBoxClaimStatusResponse(
    @JSONField(name = "status")
    var status: Int = 0,
    
    @JSONField(name = "send_id")
    var sendId: Int = 0,
    
    @JSONField(name = "box_name")
    var boxName: String = "",
    
    @JSONField(name = "box_icon")
    var boxIcon: String = "",
    
    @JSONField(name = "total_count")
    var totalCount: Int = 0,
    
    @JSONField(name = "claim_count")
    var claimCount: Int = 0,
    
    @JSONField(name = "remain_count")
    var remainCount: Int = 0,
    
    @JSONField(name = "claimed")
    var claimed: Boolean = false,
    
    @JSONField(name = "claimed_at")
    var claimedAt: String = "",
    
    @JSONField(name = "can_claim")
    var canClaim: Boolean = false,
    
    @JSONField(name = "cannot_reason")
    var cannotReason: String = "",
    
    @JSONField(name = "expire_at")
    var expireAt: String = "",
    
    @JSONField(name = "send_type")
    var sendType: Int = 0,
    
    @JSONField(name = "sender_name")
    var senderName: String = "",
    
    @JSONField(name = "sender_uid")
    var senderUid: String = "",
    
    @JSONField(name = "claim_details")
    var claimDetails: List<BlindBoxClaimDetail> = emptyList()
)
