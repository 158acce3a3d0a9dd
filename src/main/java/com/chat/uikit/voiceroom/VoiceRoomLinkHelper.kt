/*
 * Turns room links into navigation. parseRoomNo pulls a room number from a matching URL. handleUrl
 * either reopens the room already in the session or, on the IO dispatcher, fetches the room,
 * checks capacity and joins it. A successful join is stored in VoiceRoomSessionHolder before the
 * room screen opens, and any failure shows a toast and opens the join screen instead. A
 * process-wide scope on the main dispatcher keeps the toasts and activity starts on the main
 * thread.
 */
package com.chat.uikit.voiceroom

import android.content.Context
import android.widget.Toast
import com.chat.uikit.voiceroom.activity.VoiceRoomActivity
import com.chat.uikit.voiceroom.activity.VoiceRoomJoinActivity
import com.chat.uikit.voiceroom.data.VoiceRoomRepositoryProvider
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VoiceRoomLinkHelper {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val roomUrlRegex = Regex("""https?://(?:www\.)?chat\.example/room/(\d{4,12})""", RegexOption.IGNORE_CASE)

    fun parseRoomNo(url: String): String? {
        // find matches anywhere in the trimmed text, so surrounding words are allowed, and no
        // match gives null.
        return roomUrlRegex.find(url.trim())?.groupValues?.getOrNull(1)
    }

    /**
     * Returns false only when the URL does not match. True means the link was taken, even though
     * the join finishes later.
     */
    fun handleUrl(context: Context, url: String): Boolean {
        val roomNo = parseRoomNo(url) ?: return false
        val appContext = context.applicationContext
        // If the session already holds this room, it opens directly with no network call.
        if (VoiceRoomSessionHolder.state?.join?.roomNo == roomNo) {
            context.startActivity(VoiceRoomActivity.createIntent(context, roomNo))
            return true
        }
        scope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    val repository = VoiceRoomRepositoryProvider.get()
                    val room = repository.getRoom(roomNo)
                    // Re-reads the session after the fetch so the capacity check is skipped when
                    // this room is already joined.
                    val current = VoiceRoomSessionHolder.state?.join?.roomNo
                    // A limit of 0 or less means no cap, so a room with limit 8 and count 8 is
                    // rejected.
                    if (room.memberLimit > 0 && room.memberCount >= room.memberLimit && current != roomNo) {
                        throw IllegalStateException("房间人数已满")
                    }
                    repository.joinRoom(roomNo, "")
                }
            }.onSuccess { joined ->
                val prepared = joined.copy(roomNo = joined.roomNo.ifBlank { roomNo })
                VoiceRoomSessionHolder.prepare(prepared)
                context.startActivity(VoiceRoomActivity.createIntent(context, prepared.roomNo, prepared.name))
            }.onFailure {
                // Shows the exception message, or the fallback text when there is none.
                Toast.makeText(appContext, it.message ?: "加入失败", Toast.LENGTH_SHORT).show()
                context.startActivity(VoiceRoomJoinActivity.createIntent(context, roomNo))
            }
        }
        return true
    }
}
