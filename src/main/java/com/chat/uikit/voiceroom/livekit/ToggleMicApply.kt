package com.chat.uikit.voiceroom.livekit

import com.chat.base.config.WKConfig
import com.chat.uikit.voiceroom.model.VoiceRoomNotice
import com.chat.uikit.voiceroom.model.VoiceRoomNoticeType

/**
 * Failures are ignored. On success, a single local MIC_APPLY notice is placed first in the list.
 */
internal suspend fun toggleMicApply(current: VoiceRoomUiState) {
    runCatching {
        VoiceRoomSessionHolder.repository.applyMic(
            current.join.roomNo
        )
    }.onSuccess {
        // Read state again after the suspend call, because it may have changed or been cleared
        // while waiting.
        val latest = VoiceRoomSessionHolder.state ?: return@onSuccess
        val meMember = latest.session.members.firstOrNull { it.isMe }
        val notice = VoiceRoomNotice(
            id = "local_mic_apply",
            type = VoiceRoomNoticeType.MIC_APPLY,
            uid = meMember?.uid ?: WKConfig.getInstance().uid.orEmpty(),
            name = meMember?.name.orEmpty(),
            avatar = meMember?.avatar.orEmpty()
        )
        // Any other MIC_APPLY notices are dropped, so only one apply notice is kept.
        VoiceRoomSessionHolder.state = latest.copy(
            session = latest.session.copy(
                notices = listOf(notice) + latest.session.notices.filter { it.type != VoiceRoomNoticeType.MIC_APPLY }
            )
        )
    }
}
