/*
 * Describes one room list entry; avatars default to an empty list, memberLimit to 50 and
 * hasPassword to false.
 */
package com.chat.uikit.voiceroom.model

data class VoiceRoomItem(
    val roomNo: String,
    val name: String,
    val memberCount: Int,
    val memberLimit: Int = 50,
    val avatars: List<String> = emptyList(),
    val timeLabel: String,
    val hasPassword: Boolean = false,
    val visibility: Int = 1,
    val status: Int = 1
)
