/*
 * Lazily builds one shared RemoteVoiceRoomRepository on the first get, using double-checked
 * locking on a volatile field.
 */
package com.chat.uikit.voiceroom.data

object VoiceRoomRepositoryProvider {
    @Volatile private var instance: VoiceRoomRepository? = null

    fun get(): VoiceRoomRepository = instance ?: synchronized(this) {
        instance ?: RemoteVoiceRoomRepository().also { instance = it }
    }
}
