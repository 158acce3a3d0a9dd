/*
 * Holds three member counters, each of which is zero when its JSON key is missing.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

data class VoiceRoomMemberCountsDto(
    @JSONField(name = "all") var all: Int = 0,
    @JSONField(name = "requests") var requests: Int = 0,
    @JSONField(name = "others") var others: Int = 0
)
