package com.chat.uikit.voiceroom.livekit

import com.chat.uikit.voiceroom.model.VoiceRoomMember

internal suspend fun unmuteAllMembers(targets: List<VoiceRoomMember>, roomNo: String) {
        // Each failure is swallowed so the remaining members are still tried. Refresh once
        // afterwards.
        targets.forEach { member ->
            runCatching { VoiceRoomSessionHolder.repository.mute(roomNo, member.uid, false) }
        }
        VoiceRoomSessionHolder.refreshMembers()
    }
