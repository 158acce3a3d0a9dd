package com.chat.uikit.voiceroom.livekit

import com.chat.base.config.WKConfig

internal suspend fun toggleMicEnable(current: VoiceRoomUiState) {
    val enabled = !current.micOn
    // With no room this yields null rather than failing, so the state below still flips.
    val result = runCatching {
        VoiceRoomSessionHolder.room?.localParticipant?.setMicrophoneEnabled(enabled)
    }
    if (result.isSuccess) {
        VoiceRoomSessionHolder.state = VoiceRoomSessionHolder.state?.copy(micOn = enabled)
        // 本地开关操作过后，直接同步缓存 UI 状态
        WKConfig.getInstance().uid
            ?.takeIf { it.isNotBlank() }
            ?.let { VoiceRoomSessionHolder.setMemberMic(it, enabled) }
        // Only runs after a successful toggle.
        VoiceRoomSessionHolder.startVoiceRoomFgs(enabled)
    }
}
