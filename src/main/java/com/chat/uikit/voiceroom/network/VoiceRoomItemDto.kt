/*
 * Describes one voice room as fastjson reads it, with each property bound to a snake_case JSON
 * key.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

/**
 * Defaults fill in keys the payload omits: a room sent without member_limit gets 50 slots, and
 * visibility and status become 1.
 */
data class VoiceRoomItemDto(
    @JSONField(name = "room_no") var roomNo: String = "",
    @JSONField(name = "name") var name: String = "",
    @JSONField(name = "member_count") var memberCount: Int = 0,
    @JSONField(name = "member_limit") var memberLimit: Int = 50,
    @JSONField(name = "avatars") var avatars: List<String> = listOf(),
    @JSONField(name = "created_at") var createdAt: String = "",
    @JSONField(name = "duration_seconds") var durationSeconds: Long = 0,
    @JSONField(name = "has_password") var hasPassword: Boolean = false,
    @JSONField(name = "visibility") var visibility: Int = 1,
    @JSONField(name = "status") var status: Int = 1
)
