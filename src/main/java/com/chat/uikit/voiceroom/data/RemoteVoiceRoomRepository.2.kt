package com.chat.uikit.voiceroom.data

import com.chat.base.config.WKConfig
import com.chat.uikit.utils.RetrofitClient
import com.chat.uikit.voiceroom.model.CreateRoomForm
import com.chat.uikit.voiceroom.model.VoiceRoomDetail
import com.chat.uikit.voiceroom.model.VoiceRoomItem
import com.chat.uikit.voiceroom.model.VoiceRoomJoinResult
import com.chat.uikit.voiceroom.model.VoiceRoomMembers
import com.chat.uikit.voiceroom.network.CreateVoiceRoomBody
import com.chat.uikit.voiceroom.network.JoinVoiceRoomBody
import com.chat.uikit.voiceroom.network.MuteBody
import com.chat.uikit.voiceroom.network.VoiceRoomService

class RemoteVoiceRoomRepository : VoiceRoomRepository {

    /**
     * A getter rather than a stored field, so each call asks RetrofitClient for the service again
     * instead of keeping the first instance.
     */
    private val api: VoiceRoomService get() = RetrofitClient.getVoiceRoomApi()

    override suspend fun getPublicRooms(pageIndex: Int, pageSize: Int): List<VoiceRoomItem> =
        api.getPublicRooms(pageIndex, pageSize).list.map { it.toItem() }

    override suspend fun getMyRooms(pageIndex: Int, pageSize: Int): List<VoiceRoomItem> =
        api.getMyRooms(pageIndex, pageSize).list.map { it.toItem() }

    override suspend fun createRoom(form: CreateRoomForm): VoiceRoomJoinResult {
        val rs = api.createRoom(
            CreateVoiceRoomBody(
                name = form.name.trim(),
                visibility = form.visibility,
                password = form.password,
                confirmPassword = form.confirmPassword
            )
        )
        // The name is trimmed the same way as in the request. The room number is left empty here,
        // while joinRoom passes its room number and an empty name.
        return rs.toJoinResult("", form.name.trim())
    }

    override suspend fun joinRoom(roomNo: String, password: String?): VoiceRoomJoinResult =
        api.joinRoom(JoinVoiceRoomBody(roomNo = roomNo, password = password)).toJoinResult(roomNo, "")

    override suspend fun getRoom(roomNo: String): VoiceRoomDetail =
        api.getRoom(roomNo).let {
            VoiceRoomDetail(
                roomNo = it.roomNo.ifBlank { roomNo },
                name = it.name,
                status = it.status,
                memberCount = it.memberCount,
                durationSeconds = it.durationSeconds,
                memberLimit = it.memberLimit
            )
        }

    override suspend fun getMembers(roomNo: String): VoiceRoomMembers {
        // A missing uid becomes an empty string rather than null.
        val me = WKConfig.getInstance().uid.orEmpty()
        return api.getMembers(roomNo).toMembers(me)
    }

    override suspend fun applyMic(roomNo: String) {
        // Nothing from the response is used. It is closed so its resources are released, as in the
        // other mic and member actions below.
        api.applyMic(roomNo).close()
    }

    override suspend fun approveMic(roomNo: String, uid: String) {
        api.approveMic(roomNo, uid).close()
    }

    override suspend fun rejectMic(roomNo: String, uid: String) {
        api.rejectMic(roomNo, uid).close()
    }

    override suspend fun kick(roomNo: String, uid: String) {
        api.kick(roomNo, uid).close()
    }

    override suspend fun mute(roomNo: String, uid: String, muted: Boolean) {
        api.mute(roomNo, uid, MuteBody(muted)).close()
    }

    override suspend fun leave(roomNo: String) {
        api.leave(roomNo).close()
    }
}
