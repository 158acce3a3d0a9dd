package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 盲盒赠送/群发响应
 */
data class BlindBoxSendResponse(
    @JSONField(name="box_name")
    val boxName: String = "",
    @JSONField(name="claim_limit")
    val claimLimit: Int = 0,
    @JSONField(name="expire_at")
    val expireAt: String = "",
    @JSONField(name="send_count")
    val sendCount: Int = 0,
    @JSONField(name="send_id")
    val sendId: Int = 0,
    @JSONField(name="send_type")
    val sendType: Int = 0
)
