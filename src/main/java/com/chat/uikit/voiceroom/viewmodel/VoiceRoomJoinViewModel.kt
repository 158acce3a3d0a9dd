/*
 * Holds Compose state for a join-room screen, seeding the room number from saved state. After
 * submit validates it, a coroutine looks up the room and joins it. Success goes to
 * VoiceRoomSessionHolder and to pendingEnterRoomNo; failure goes to toastMessage. The UI must
 * clear both one-shot values through the consume methods.
 */
package com.chat.uikit.voiceroom.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.chat.uikit.voiceroom.data.VoiceRoomRepositoryProvider
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import com.chat.uikit.voiceroom.model.JoinRoomForm
import com.chat.uikit.voiceroom.model.VoiceRoomDetail

import kotlinx.coroutines.launch

class VoiceRoomJoinViewModel(
    savedStateHandle: SavedStateHandle
) : ViewModel() {
    var form by mutableStateOf(JoinRoomForm(savedStateHandle[EXTRA_ROOM_NO] ?: ""))
    var roomNoError by mutableStateOf<String?>(null)
        private set
    var toastMessage by mutableStateOf<String?>(null)
        private set
    var pendingEnterRoomNo by mutableStateOf<String?>(null)
        private set
    var passwordVisible by mutableStateOf(false)

    fun pasteRoomNo(text: String) {
        // Non-digits are dropped before the 12-character cap, so "12-34 56" becomes "123456".
        form = form.copy(roomNo = text.filter { it.isDigit() }.take(12))
        roomNoError = null
    }

    fun submit(): Boolean {
        val roomNo = form.roomNo.trim()
        // Only 4 to 12 digits pass, so "123" fails here and no request is started.
        if (!roomNo.matches(Regex("\\d{4,12}"))) {
            roomNoError = "房间号格式不正确"
            return false
        }
        roomNoError = null
        viewModelScope.launch {
            runCatching {
                val repository = VoiceRoomRepositoryProvider.get()
                val detail = repository.getRoom(roomNo)
                // A member already in this room may rejoin even when it is full
                val alreadyInside = VoiceRoomSessionHolder.state?.join?.roomNo == roomNo
                if (detail.isFull() && !alreadyInside) error("房间人数已满")
                repository.joinRoom(roomNo, form.password)
            }.onSuccess { join ->
                val resolvedJoin = join.copy(roomNo = join.roomNo.ifBlank { roomNo })
                VoiceRoomSessionHolder.prepare(resolvedJoin)
                pendingEnterRoomNo = resolvedJoin.roomNo
            }.onFailure {
                toastMessage = it.message ?: "加入失败"
            }
        }
        // True only means validation passed and the join was launched, not that it succeeded.
        return true
    }

    fun consumePendingEnter() {
        pendingEnterRoomNo = null
    }

    fun consumeToast() {
        toastMessage = null
    }

    companion object {
        const val EXTRA_ROOM_NO = "room_no"
    }
}

/**
 * A limit of zero or less counts as never full; with a limit of 8, eight members is full.
 */
private fun VoiceRoomDetail.isFull(): Boolean = memberLimit > 0 && memberCount >= memberLimit
