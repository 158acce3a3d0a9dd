package com.chat.uikit.enity

import com.alibaba.fastjson.annotation.JSONField

/**
 * 盲盒赠送/群发请求
 */
data class BlindBoxSendRequest(
    @JSONField(name="send_count")
    var sendCount: Int = 1,
    @JSONField(name="send_type")
    var sendType: Int = 1,
    @JSONField(name="receiver_uid")
    var receiverUid: String = "",
    @JSONField(name="box_id")
    var boxId: Int = 0,
    @JSONField(name="expire_hours")
    var expireHours: Int = 24,
    @JSONField(name="claim_limit")
    var claimLimit: Int = 1
)
