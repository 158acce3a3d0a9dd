package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

/**
 * 语音房成员项（DTO）。
 */
data class VoiceRoomMemberDto(
    @JSONField(name = "uid") var uid: String = "",
    @JSONField(name = "name") var name: String = "",
    @JSONField(name = "avatar") var avatar: String = "",
    @JSONField(name = "role") var role: Int = 3,
    @JSONField(name = "muted_by_host") var mutedByHost: Boolean = false,
    @JSONField(name = "mic_on") var micOn: Boolean = false,
    @JSONField(name = "can_publish") var canPublish: Boolean = false,
    @JSONField(name = "wait_seconds") var waitSeconds: Int = 0,
)
