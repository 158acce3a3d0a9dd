/*
 * Holds room details read from JSON; fastjson fills the mutable properties by their annotated
 * snake_case keys.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

/**
 * A key missing from the JSON keeps its default: status 1, member limit 50, other numbers zero.
 */
data class VoiceRoomDetailDto(
    @JSONField(name = "room_no") var roomNo: String = "",
    @JSONField(name = "name") var name: String = "",
    @JSONField(name = "status") var status: Int = 1,
    @JSONField(name = "member_count") var memberCount: Int = 0,
    @JSONField(name = "member_limit") var memberLimit: Int = 50,
    @JSONField(name = "duration_seconds") var durationSeconds: Long = 0
)
