package com.chat.uikit.voiceroom.livekit

import com.chat.uikit.voiceroom.model.VoiceRoomMember

// Mutes each target on its own so that one failure does not stop the rest.
internal suspend fun muteAllMembers(
    targets: List<VoiceRoomMember>,
    roomNo: String,
) {
    for (member in targets) {
        runCatching { VoiceRoomSessionHolder.repository.mute(roomNo, member.uid, true) }
    }
    // Refreshes once after the loop, not per member; an empty list still refreshes.
    VoiceRoomSessionHolder.refreshMembers()
}
