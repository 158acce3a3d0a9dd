/*
 * Carries what joining a voice room returns: the LiveKit server URL, access token, publish
 * permission and member role.
 */
package com.chat.uikit.voiceroom.model

data class VoiceRoomJoinResult(
    val roomNo: String,
    val name: String,
    val livekitUrl: String,
    val token: String,
    val canPublish: Boolean,
    val role: VoiceRoomMemberRole,
    val durationSeconds: Long = 0,
    val visibility: Int = 1,
    val identity: String = ""
)
