package com.chat.uikit.voiceroom.livekit

import kotlinx.coroutines.delay

/** 延迟后清除保持中的说话者提示。 */
internal suspend fun applySpeakers() {
    // 保持约 1.2s 后再清除
    delay(1200L)
    // Runs only after the full hold; the job slot is cleared last.
    VoiceRoomSessionHolder.heldSpeakingUid = null
    VoiceRoomSessionHolder.clearSpeakingTips()
    VoiceRoomSessionHolder.speakingHoldJob = null
}
