/*
 * Drives a voice room list screen: it loads public rooms, screens taps on full or password rooms,
 * then joins a room and hands the result to a session holder. Each action writes
 * Compose-observable state (rooms, loading, toast, pending dialog, pending navigation) that the UI
 * reads and clears through the consume functions. Joining goes through the repository as detail
 * check, then join, then prepare the session, then publish a navigation target.
 */
package com.chat.uikit.voiceroom.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.voiceroom.data.VoiceRoomRepository
import com.chat.uikit.voiceroom.data.VoiceRoomRepositoryProvider
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import com.chat.uikit.voiceroom.model.VoiceRoomDetail
import com.chat.uikit.voiceroom.model.VoiceRoomItem
import kotlinx.coroutines.launch

/**
 * 语音房列表 ViewModel。
 */
class VoiceRoomListViewModel(
    private val repository: VoiceRoomRepository = VoiceRoomRepositoryProvider.get(),
) : ViewModel() {

    /**
     * Replaced only when a load succeeds, so a failed load keeps the previous list.
     */
    var rooms by mutableStateOf<List<VoiceRoomItem>>(emptyList())
        private set
    var loading by mutableStateOf(false)
        private set
    var toastMessage by mutableStateOf<String?>(null)
        private set

    /** 点击带密码的房后，等待用户在对话框输入密码的目标 roomNo。null = 无待弹窗。 */
    var pendingJoinRoomNo by mutableStateOf<String?>(null)
        private set

    /** join 成功后等待导航的房间。null = 无待跳转。 */
    var pendingEnterRoom by mutableStateOf<VoiceRoomItem?>(null)
        private set

    fun loadRooms() {
        viewModelScope.launch {
            // One flag covers both loading and joining, so overlapping calls can clear it while
            // another is still running.
            loading = true
            runCatching { repository.getPublicRooms() }
                .onSuccess { rooms = it }
                .onFailure { toastMessage = it.message ?: "加载失败" }
            loading = false
        }
    }

    fun onRoomClick(room: VoiceRoomItem) {
        // 已满且不是自己已在房内 → 拦截 toast
        if (room.isFull() && !alreadyInside(room.roomNo)) {
            toastMessage = ROOM_FULL
            return
        }
        // Password rooms wait for the dialog to call joinAndEnter; open rooms join at once with an
        // empty password.
        if (room.hasPassword) pendingJoinRoomNo = room.roomNo else joinAndEnter(room.roomNo, "")
    }

    /**
     * 先拉详情复检满员，命中则 toast；通过则 join，并准备会话与导航。
     * 也用于 onRoomClick 的无密码分支。
     */
    fun joinAndEnter(roomNo: String, password: String) {
        viewModelScope.launch {
            loading = true
            runCatching {
                val detail = repository.getRoom(roomNo)
                // The tapped list item may be stale, so fullness is checked again against fresh
                // details.
                if (detail.isFull() && !alreadyInside(roomNo)) {
                    // error throws with ROOM_FULL as its message, which onFailure shows as the
                    // toast.
                    error(ROOM_FULL)
                }
                repository.joinRoom(roomNo, password)
            }.onSuccess { joinResult ->
                val prepared = joinResult.copy(roomNo = joinResult.roomNo.ifBlank { roomNo })
                // The session is prepared before pendingEnterRoom is set, so navigation finds it
                // ready.
                VoiceRoomSessionHolder.prepare(prepared)
                // Navigation target only; memberCount and timeLabel are placeholders.
                pendingEnterRoom = VoiceRoomItem(
                    roomNo = prepared.roomNo,
                    name = joinResult.name,
                    memberCount = 0,
                    timeLabel = "",
                )
            }.onFailure {
                toastMessage = it.message ?: "加入失败"
            }
            loading = false
        }
    }

    /**
     * These reset one-shot events after the UI has handled them.
     */
    fun consumePendingJoin() { pendingJoinRoomNo = null }
    fun consumePendingEnter() { pendingEnterRoom = null }
    fun consumeToast() { toastMessage = null }

    private fun alreadyInside(roomNo: String): Boolean =
        VoiceRoomSessionHolder.state?.join?.roomNo == roomNo

    companion object {
        const val ROOM_FULL = "房间人数已满"
    }
}

/** `memberLimit<=0` 视为不限人（无上限） */
private fun VoiceRoomItem.isFull(): Boolean =
    memberLimit > 0 && memberCount >= memberLimit

/** 详情层等价判定 */
private fun VoiceRoomDetail.isFull(): Boolean =
    memberLimit > 0 && memberCount >= memberLimit
