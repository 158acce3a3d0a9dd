/*
 * Bundles join and session data with audio, timer and tip flags for one voice room screen.
 */
package com.chat.uikit.voiceroom.livekit

import com.chat.uikit.voiceroom.model.VoiceRoomJoinResult
import com.chat.uikit.voiceroom.model.VoiceRoomSession

/**
 * Only muteTipDismissed has a default, so every other field must be passed.
 */
data class VoiceRoomUiState(
    val join: VoiceRoomJoinResult,
    val session: VoiceRoomSession,
    val micOn: Boolean,
    val speakerOn: Boolean,
    val canPublish: Boolean,
    val elapsedSeconds: Int,
    val muteTipVisible: Boolean,
    val muteTipDismissed: Boolean = false,
    val connecting: Boolean
)
