package com.chat.uikit.voiceroom.livekit

// ============== 对麦与静音 ==============

/** 主持人强制静音：关闭本地麦克风，失败时忽略。 */
internal suspend fun applyHostMute() {
    // No-op when there is no room; failures are silently swallowed.
    runCatching { VoiceRoomSessionHolder.room?.localParticipant?.setMicrophoneEnabled(false) }
}
