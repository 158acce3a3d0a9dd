package com.chat.uikit.voiceroom.livekit

// A failed kick is ignored; the member list is refreshed either way.
internal suspend fun kickMember(
    roomNo: String,
    uid: String,
) {
    runCatching { VoiceRoomSessionHolder.repository.kick(roomNo, uid) }
    // Runs after the kick call returns, so a successful kick is already reflected.
    VoiceRoomSessionHolder.refreshMembers()
}
