/*
 * Carries the room name, visibility, password and its confirmation; fastjson writes each property
 * under its annotated key, such as confirm_password.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

data class CreateVoiceRoomBody(
    @JSONField(name = "name") val name: String,
    @JSONField(name = "visibility") val visibility: Int,
    @JSONField(name = "password") val password: String,
    @JSONField(name = "confirm_password") val confirmPassword: String
)
