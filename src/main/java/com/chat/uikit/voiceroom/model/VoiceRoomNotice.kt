/*
 * Describes one typed room notice about a user, with optional status text.
 */
package com.chat.uikit.voiceroom.model

data class VoiceRoomNotice(
    val id: String,
    val type: VoiceRoomNoticeType,
    val uid: String,
    val name: String,
    val avatar: String = "",
    val statusText: String? = null
)
