/*
 * Describes one room's details; memberLimit defaults to 50 when none is given.
 */
package com.chat.uikit.voiceroom.model

data class VoiceRoomDetail(
    val roomNo: String,
    val name: String,
    val status: Int,
    val memberCount: Int,
    val durationSeconds: Long,
    val memberLimit: Int = 50
)
