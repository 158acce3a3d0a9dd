package com.chat.uikit.voiceroom.livekit

// ============== 房主麦位管理 ==============

/** 同意用户上麦，然后刷新成员列表。 */
internal suspend fun approveMic(
    roomNo: String,
    uid: String,
) {
    // Failure is swallowed so the member refresh below always runs.
    runCatching { VoiceRoomSessionHolder.repository.approveMic(roomNo, uid) }
    // 无论成败都刷新一次成员列表
    VoiceRoomSessionHolder.refreshMembers()
}
