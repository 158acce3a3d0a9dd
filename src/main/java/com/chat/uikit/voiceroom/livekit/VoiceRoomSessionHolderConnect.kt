package com.chat.uikit.voiceroom.livekit

import android.content.Context
import io.livekit.android.LiveKit

// ============== 连接 / 发布 ==============

/**
 * 用已取到的 token 连接 LiveKit 房间，默认关闭麦克风。
 *
 * 连接成功后开始监听房间事件、刷新成员、启动计时与前台服务；
 * 失败时释放会话并记录结束提示。
 */
internal suspend fun connect(context: Context, current: VoiceRoomUiState) {
    try {
        val newRoom = LiveKit.create(context.applicationContext)
        // Assigned before connect, so it is already set when the catch calls release.
        VoiceRoomSessionHolder.room = newRoom

        newRoom.connect(current.join.livekitUrl, current.join.token)
        // 默认关闭麦克风
        newRoom.localParticipant.setMicrophoneEnabled(false)
        // Reached only if connect and mic-off both succeeded.
        VoiceRoomSessionHolder.acceptingEvents = true

        VoiceRoomSessionHolder.observe(newRoom)
        VoiceRoomSessionHolder.refreshMembers()
        VoiceRoomSessionHolder.startTimer()
        // 无状态时默认打开扬声器
        VoiceRoomSessionHolder.applySpeaker(VoiceRoomSessionHolder.state?.speakerOn ?: true)
        VoiceRoomSessionHolder.requestAudioFocus()
        // Every join starts with eq off; no-op while state is null.
        VoiceRoomSessionHolder.state = VoiceRoomSessionHolder.state?.copy(eqOn = false)
        VoiceRoomSessionHolder.ensureFloat()
        VoiceRoomSessionHolder.startVoiceRoomFgs(false)
    } catch (error: Throwable) {
        // Any step failing, even after connecting, tears the whole session down.
        VoiceRoomSessionHolder.release(notifyLeft = true)
        VoiceRoomSessionHolder.setEndedMessage(error.message ?: "连接失败")
    }
}
