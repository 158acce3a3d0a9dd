/*
 * Lists the three roles a voice room member can hold.
 */
package com.chat.uikit.voiceroom.model

enum class VoiceRoomMemberRole {
    HOST,
    GUEST,
    AUDIENCE
}
