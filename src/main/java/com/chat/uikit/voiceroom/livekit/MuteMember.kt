package com.chat.uikit.voiceroom.livekit

// A failed mute is ignored; the member list is refreshed either way.
internal suspend fun muteMember(
    roomNo: String,
    uid: String,
    muted: Boolean,
) {
    // Passing false unmutes, so this serves both directions.
    runCatching { VoiceRoomSessionHolder.repository.mute(roomNo, uid, muted) }
    VoiceRoomSessionHolder.refreshMembers()
}
