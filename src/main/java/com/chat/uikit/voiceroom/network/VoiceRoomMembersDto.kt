/*
 * Bundles one room's member listing: an optional count summary plus nullable guest, request and
 * other lists of VoiceRoomMemberDto.
 */
package com.chat.uikit.voiceroom.network

import com.alibaba.fastjson.annotation.JSONField

data class VoiceRoomMembersDto(
    @JSONField(name = "counts") var counts: VoiceRoomMemberCountsDto? = null,
    @JSONField(name = "guests") var guests: List<VoiceRoomMemberDto>? = emptyList(),
    @JSONField(name = "requests") var requests: List<VoiceRoomMemberDto>? = emptyList(),
    @JSONField(name = "others") var others: List<VoiceRoomMemberDto>? = emptyList(),
)
