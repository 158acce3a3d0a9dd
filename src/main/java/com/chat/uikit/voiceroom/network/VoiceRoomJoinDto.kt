/*
 * Carries a join result: the room, the caller's role and publish flag, and the fields for a
 * LiveKit connection.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

/**
 * room stays null when its key is missing, so callers must check it before use.
 */
data class VoiceRoomJoinDto(
    @JSONField(name = "room") var room: VoiceRoomItemDto? = null,
    @JSONField(name = "my_role") var myRole: Int = 3,
    @JSONField(name = "can_publish") var canPublish: Boolean = false,
    @JSONField(name = "token") var token: String = "",
    @JSONField(name = "livekit_url") var livekitUrl: String = "",
    @JSONField(name = "identity") var identity: String = ""
)
