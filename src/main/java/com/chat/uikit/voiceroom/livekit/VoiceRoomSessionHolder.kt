package com.chat.uikit.voiceroom.livekit

import android.content.Context
import android.widget.TextView
import android.widget.Toast

import com.chat.uikit.voiceroom.data.VoiceRoomRepository

import io.livekit.android.room.Room

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object VoiceRoomSessionHolder {

    var state: VoiceRoomUiState? = null

    private var appContext: Context? = null

    val repository: VoiceRoomRepository = VoiceRoomRepository.create()

    private val scope = MainScope()

    private var timerJob: Job? = null

    private var room: Room? = null

    private var acceptingEvents: Boolean = false

    private var floatStatus: TextView? = null

    private fun reconnectOrEnd(current: VoiceRoomUiState) {
        scope.launch {
            // A failed room lookup ends the session the same way a closed room does.
            val detail = runCatching { repository.getRoom(current.join.roomNo) }.getOrNull()
            // status 2 means the room is closed on the server side
            if (detail == null || detail.status == 2) {
                end("\u623f\u95f4\u5df2\u7ed3\u675f")
                return@launch
            }
            // On success the old room is detached and events are turned off before it disconnects,
            // so its late callbacks are ignored. Publish rights are kept if either the old or the
            // new join grants them.
            runCatching { repository.joinRoom(current.join.roomNo, "") }.fold(
                onSuccess = { join ->
                    val oldRoom = room
                    room = null
                    acceptingEvents = false
                    if (oldRoom != null) {
                        runCatching { oldRoom.disconnect() }
                    }
                    prepare(join.copy(canPublish = join.canPublish || current.canPublish))
                    val context = appContext ?: return@launch
                    connect(context)
                },
                onFailure = {
                    end(it.message ?: "\u91cd\u8fde\u5931\u8d25")
                }
            )
        }
    }

    fun refreshMembers() {
        val roomNo = state?.join?.roomNo ?: return
        scope.launch {
            val result = try {
                repository.getMembers(roomNo)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val context = appContext
                if (context != null && isActive) {
                    Toast.makeText(context, e.message ?: "\u6210\u5458\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            if (isActive) {
                applyMembers(result.members, result.allCount)
            }
        }
    }

    fun rejectMic(uid: String) {
        val roomNo = state?.join?.roomNo ?: return
        scope.launch {
            // A failed rejection is ignored, but the member list is still reloaded from the
            // server.
            runCatching { repository.rejectMic(roomNo, uid) }
            refreshMembers()
        }
    }

    fun release() {
        val connected = room
        // Clearing the room first means a second release call does not disconnect it again.
        room = null
        if (connected != null) {
            scope.launch {
                runCatching { connected.disconnect() }
            }
        }
    }

    private fun startTimer() {
        // Cancelling the previous job keeps only one timer ticking.
        timerJob?.cancel()
        timerJob = scope.launch {
            while (isActive) {
                delay(1000L)
                // With no state, the count restarts from 1 and state stays null.
                val next = (state?.elapsedSeconds ?: 0) + 1
                state = state?.copy(elapsedSeconds = next)
                floatStatus?.text = statusText(next)
            }
        }
    }

}
