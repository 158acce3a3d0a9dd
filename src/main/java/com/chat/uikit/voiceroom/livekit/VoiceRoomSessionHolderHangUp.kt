package com.chat.uikit.voiceroom.livekit

import android.widget.Toast

/** 主动退出房间：先请求离开，成功后释放本地会话。 */
internal suspend fun hangUp(roomNo: String) {
    val leaveError = runCatching { VoiceRoomSessionHolder.repository.leave(roomNo) }.exceptionOrNull()
    // Local session is released only after leave succeeds; otherwise it is kept.
    if (leaveError == null) {
        VoiceRoomSessionHolder.release(notifyLeft = false)
        VoiceRoomSessionHolder.setLeftRoom(true)
    } else {
        // 离开失败时提示错误信息
        VoiceRoomSessionHolder.appContext?.let {
            // Shown only when an app context exists.
            Toast.makeText(it, leaveError.message ?: "离开失败", Toast.LENGTH_SHORT).show()
        }
    }
}
