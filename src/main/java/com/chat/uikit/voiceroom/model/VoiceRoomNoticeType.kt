/*
 * Sets the two kinds of VoiceRoomNotice: mic applications and speaking.
 */
package com.chat.uikit.voiceroom.model

enum class VoiceRoomNoticeType {
    MIC_APPLY,
    SPEAKING
}
