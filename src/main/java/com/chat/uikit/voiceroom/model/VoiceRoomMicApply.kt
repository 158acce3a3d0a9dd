/*
 * Describes one pending microphone request, its requester and applyElapsedSeconds.
 */
package com.chat.uikit.voiceroom.model

data class VoiceRoomMicApply(
    val uid: String,
    val name: String,
    val avatar: String = "",
    val applyElapsedSeconds: Int = 0
)
