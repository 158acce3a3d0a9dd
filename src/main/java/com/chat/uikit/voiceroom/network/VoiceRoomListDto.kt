/*
 * Pairs a room list with a total that is read from its own key.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

data class VoiceRoomListDto(
    @JSONField(name = "list") var list: List<VoiceRoomItemDto> = listOf(),
    @JSONField(name = "total") var total: Int = 0
)
