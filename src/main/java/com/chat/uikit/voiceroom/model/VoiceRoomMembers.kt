/*
 * Pairs a member list with allCount, a total kept separate from the list.
 */
package com.chat.uikit.voiceroom.model

data class VoiceRoomMembers(
    val members: List<VoiceRoomMember>,
    val allCount: Int
)
