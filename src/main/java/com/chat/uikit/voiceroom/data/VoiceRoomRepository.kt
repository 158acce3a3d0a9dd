/*
 * Declares the suspending contract for voice room data: listing public and own rooms page by page,
 * reading a room and its members, creating, joining and leaving rooms, and moderating mic requests
 * and members.
 */
package com.chat.uikit.voiceroom.data

import com.chat.uikit.voiceroom.model.CreateRoomForm
import com.chat.uikit.voiceroom.model.VoiceRoomDetail
import com.chat.uikit.voiceroom.model.VoiceRoomItem
import com.chat.uikit.voiceroom.model.VoiceRoomJoinResult
import com.chat.uikit.voiceroom.model.VoiceRoomMembers

interface VoiceRoomRepository {
    /**
     * Paging starts at page 1 with 20 items per page unless the caller passes other values, and
     * getMyRooms uses the same defaults.
     */
    suspend fun getPublicRooms(pageIndex: Int = 1, pageSize: Int = 20): List<VoiceRoomItem>
    suspend fun getMyRooms(pageIndex: Int = 1, pageSize: Int = 20): List<VoiceRoomItem>
    suspend fun getRoom(roomNo: String): VoiceRoomDetail
    suspend fun getMembers(roomNo: String): VoiceRoomMembers
    suspend fun createRoom(form: CreateRoomForm): VoiceRoomJoinResult
    suspend fun joinRoom(roomNo: String, password: String = ""): VoiceRoomJoinResult
    suspend fun leave(roomNo: String)
    suspend fun applyMic(roomNo: String)
    suspend fun approveMic(roomNo: String, uid: String)
    suspend fun rejectMic(roomNo: String, uid: String)
    suspend fun kick(roomNo: String, uid: String)
    suspend fun mute(roomNo: String, uid: String, muted: Boolean)
}
