/*
 * Pairs a room number with a password; fastjson writes roomNo as room_no.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

data class JoinVoiceRoomBody(
    @JSONField(name = "room_no") val roomNo: String,
    @JSONField(name = "password") val password: String
)
