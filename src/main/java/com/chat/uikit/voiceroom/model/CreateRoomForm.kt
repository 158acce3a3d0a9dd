/*
 * Holds create-room input; every field has a default, with the name and both passwords empty.
 */
package com.chat.uikit.voiceroom.model

data class CreateRoomForm(
    val name: String = "",
    val visibility: Int = 1,
    val password: String = "",
    val confirmPassword: String = ""
)
