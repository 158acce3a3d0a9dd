/*
 * Implements VoiceRoomRepository over the Retrofit service from RetrofitClient, turning each
 * response DTO into the UI model types. List, join, detail and member calls go through the
 * extension mappers at the bottom. These fill blank or missing fields with caller-supplied
 * fallbacks, map role codes to VoiceRoomMemberRole and format durations. Action calls such as mic
 * approval, kick, mute and leave send the request and close the returned value without reading it.
 * The current user's uid is read from WKConfig when members load, to flag which member is the
 * caller.
 */
package com.chat.uikit.voiceroom.data

import com.chat.base.config.WKConfig
import com.chat.uikit.utils.RetrofitClient
import com.chat.uikit.voiceroom.model.CreateRoomForm
import com.chat.uikit.voiceroom.model.VoiceRoomDetail
import com.chat.uikit.voiceroom.model.VoiceRoomItem
import com.chat.uikit.voiceroom.model.VoiceRoomJoinResult
import com.chat.uikit.voiceroom.model.VoiceRoomMember
import com.chat.uikit.voiceroom.model.VoiceRoomMemberRole
import com.chat.uikit.voiceroom.model.VoiceRoomMembers
import com.chat.uikit.voiceroom.network.CreateVoiceRoomBody
import com.chat.uikit.voiceroom.network.JoinVoiceRoomBody
import com.chat.uikit.voiceroom.network.MuteBody
import com.chat.uikit.voiceroom.network.VoiceRoomItemDto
import com.chat.uikit.voiceroom.network.VoiceRoomJoinDto
import com.chat.uikit.voiceroom.network.VoiceRoomMemberDto
import com.chat.uikit.voiceroom.network.VoiceRoomMembersDto
import com.chat.uikit.voiceroom.network.VoiceRoomService
import java.util.Locale

class RemoteVoiceRoomRepository : VoiceRoomRepository {

    /**
     * This is a getter, not a stored field: every use reads RetrofitClient.voiceRoomApi again, so
     * it picks up whichever instance RetrofitClient holds at that moment.
     */
    private val api: VoiceRoomService get() = RetrofitClient.voiceRoomApi

    /**
     * Page arguments go to the server unchanged, and each DTO is converted by toItem, which also
     * formats its duration.
     */
    override suspend fun getPublicRooms(pageIndex: Int, pageSize: Int): List<VoiceRoomItem> =
        api.getPublicRooms(pageIndex, pageSize).list.map { it.toItem() }

    override suspend fun getMyRooms(pageIndex: Int, pageSize: Int): List<VoiceRoomItem> =
        api.getMyRooms(pageIndex, pageSize).list.map { it.toItem() }

    override suspend fun createRoom(form: CreateRoomForm): VoiceRoomJoinResult {
        // The name is trimmed before sending and again for the fallback name, while both passwords
        // are sent exactly as entered.
        val rs = api.createRoom(
            CreateVoiceRoomBody(
                name = form.name.trim(),
                visibility = form.visibility,
                password = form.password,
                confirmPassword = form.confirmPassword
            )
        )
        // No room number is known before creation, so the room-number fallback is empty and only
        // the name can be filled in.
        return rs.toJoinResult("", form.name.trim())
    }

    /**
     * Here the fallbacks are the other way round: the requested room number is known but the name
     * is not, so a blank server name stays empty.
     */
    override suspend fun joinRoom(roomNo: String, password: String): VoiceRoomJoinResult =
        api.joinRoom(JoinVoiceRoomBody(roomNo = roomNo, password = password)).toJoinResult(roomNo, "")

    /**
     * A blank room number in the response is replaced with the requested one; the other fields are
     * copied as returned.
     */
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
        // A null uid becomes an empty string, and toMember never treats a blank uid as the caller,
        // so no member is flagged as me in that case.
        val me = WKConfig.getInstance().uid.orEmpty()
        return api.getMembers(roomNo).toMembers(me)
    }

    override suspend fun applyMic(roomNo: String) {
        // The result is closed unread, releasing its resources; the caller only needs the call to
        // complete.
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

/**
 * Arguments are positional, so their order must follow the VoiceRoomItem constructor. The duration
 * becomes a clock string or an empty one.
 */
internal fun VoiceRoomItemDto.toItem(): VoiceRoomItem {
    val time = formatDuration(durationSeconds)
    return VoiceRoomItem(roomNo, name, memberCount, memberLimit, avatars, time, hasPassword, visibility, status)
}

/** 房号 / 房名缺失或为空时使用调用方给的兜底值 */
internal fun VoiceRoomJoinDto.toJoinResult(fallbackRoomNo: String, fallbackName: String): VoiceRoomJoinResult {
    // A null room, a blank roomNo and a missing roomNo all resolve to the fallback. For example, a
    // join on "200" whose response room has roomNo "" still yields "200".
    val resolvedRoomNo = room?.roomNo?.ifBlank { fallbackRoomNo } ?: fallbackRoomNo
    val resolvedName = room?.name?.ifBlank { fallbackName } ?: fallbackName
    // Without a room object, the duration defaults to 0 and the visibility to 1.
    return VoiceRoomJoinResult(
        resolvedRoomNo,
        resolvedName,
        livekitUrl,
        token,
        canPublish,
        myRole.toMemberRole(),
        room?.durationSeconds ?: 0L,
        room?.visibility ?: 1,
        identity,
    )
}

internal fun VoiceRoomMembersDto.toMembers(myUid: String): VoiceRoomMembers {
    // Null sections count as empty. Members are joined guests first, then mic requests, then
    // others, and only entries from requests get the mic-apply flag.
    val guestMembers = (guests ?: emptyList()).map { it.toMember(myUid, false) }
    val requestMembers = (requests ?: emptyList()).map { it.toMember(myUid, true) }
    val otherMembers = (others ?: emptyList()).map { it.toMember(myUid, false) }
    val members = guestMembers + requestMembers + otherMembers
    // 后端总数非正时退回到实际列表长度
    val allCount = counts?.all?.takeIf { it > 0 } ?: members.size
    return VoiceRoomMembers(members, allCount)
}

private fun VoiceRoomMemberDto.toMember(myUid: String, micApply: Boolean): VoiceRoomMember {
    // Requiring a non-blank uid keeps an empty myUid from matching members whose uid is also
    // empty.
    val isMe = uid.isNotBlank() && uid == myUid
    return VoiceRoomMember(
        uid,
        name.ifBlank { uid },
        avatar,
        role.toMemberRole(),
        mutedByHost,
        micOn,
        canPublish,
        isMe,
        micApply,
        waitSeconds,
    )
}

/**
 * Numeric codes from the server: 1 is host, 2 is guest, and every other value, 0 and negatives
 * included, counts as audience.
 */
private fun Int.toMemberRole(): VoiceRoomMemberRole = when (this) {
    1 -> VoiceRoomMemberRole.HOST
    2 -> VoiceRoomMemberRole.GUEST
    else -> VoiceRoomMemberRole.AUDIENCE
}

/**
 * The text is lowercased with Locale.ROOT, so the match does not depend on the device language.
 * "Owner" and "1" both give HOST, "SPEAKER" gives GUEST, and unknown or empty text gives AUDIENCE.
 */
fun String.toMemberRole(): VoiceRoomMemberRole = when (lowercase(Locale.ROOT)) {
    "1", "host", "owner" -> VoiceRoomMemberRole.HOST
    "2", "guest", "speaker" -> VoiceRoomMemberRole.GUEST
    else -> VoiceRoomMemberRole.AUDIENCE
}

/** 非正数或超过一天时返回空串，否则格式化为 HH:mm:ss */
private fun formatDuration(seconds: Long): String {
    // Accepts 1 through 86400 seconds inclusive, so exactly one day prints as 24:00:00.
    if (seconds > 0L && seconds <= 86400L) {
        // For example, 3725 seconds gives h = 1, m = 125 / 60 = 2 and s = 5, printed as 01:02:05.
        val h = seconds / 3600
        val m = seconds % 3600 / 60
        val s = seconds % 60
        return String.format("%02d:%02d:%02d", h, m, s)
    }
    return ""
}
