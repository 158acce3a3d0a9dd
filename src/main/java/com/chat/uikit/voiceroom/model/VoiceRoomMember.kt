/*
 * Describes one voice room participant, with role, mic state and any pending mic request.
 */
package com.chat.uikit.voiceroom.model

/**
 * By default a member is audience, muted, mic off and cannot publish.
 */
data class VoiceRoomMember(
    val uid: String,
    val name: String,
    val avatar: String = "",
    val role: VoiceRoomMemberRole = VoiceRoomMemberRole.AUDIENCE,
    val muted: Boolean = true,
    val micOn: Boolean = false,
    val canPublish: Boolean = false,
    val isMe: Boolean = false,
    val micApply: Boolean = false,
    val applyElapsedSeconds: Int = 0
)
