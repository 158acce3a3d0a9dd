/*
 * Holds join-room input, a room number and a password, both defaulting to empty strings.
 */
package com.chat.uikit.voiceroom.model

data class JoinRoomForm(
    val roomNo: String = "",
    val password: String = ""
)
