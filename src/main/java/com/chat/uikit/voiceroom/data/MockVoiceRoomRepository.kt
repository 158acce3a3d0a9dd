/*
 * Serves a fixed, in-memory set of voice rooms through the VoiceRoomRepository interface, with no
 * network. The two list calls pause for 200 ms and then return slices of the same four-item list,
 * so loading states still show. Room creation, joining and detail lookup throw
 * UnsupportedOperationException. Members come back empty, and the mic, kick, mute and leave
 * actions do nothing. A private helper builds a fixed VoiceRoomSession with five seats, two mic
 * requests and two notices.
 */
package com.chat.uikit.voiceroom.data

import com.chat.uikit.voiceroom.model.CreateRoomForm
import com.chat.uikit.voiceroom.model.VoiceRoomDetail
import com.chat.uikit.voiceroom.model.VoiceRoomItem
import com.chat.uikit.voiceroom.model.VoiceRoomJoinResult
import com.chat.uikit.voiceroom.model.VoiceRoomMember
import com.chat.uikit.voiceroom.model.VoiceRoomMemberRole
import com.chat.uikit.voiceroom.model.VoiceRoomMembers
import com.chat.uikit.voiceroom.model.VoiceRoomMicApply
import com.chat.uikit.voiceroom.model.VoiceRoomNotice
import com.chat.uikit.voiceroom.model.VoiceRoomNoticeType
import com.chat.uikit.voiceroom.model.VoiceRoomSession
import kotlinx.coroutines.delay

/**
 * 纯本地内存态的语音房仓库。
 *
 * 数据固定、无网络、无随机，每次打开画面长得一致。
 */
class MockVoiceRoomRepository : VoiceRoomRepository {

    // 预置的四条树洞
    private val mockRooms: List<VoiceRoomItem> = listOf(
        VoiceRoomItem(
            roomNo = "100001",
            name = "全球投资交流",
            memberCount = 8,
            avatars = listOf("a", "b", "c", "d"),
            timeLabel = "今天 10:00 - 11:00",
        ),
        VoiceRoomItem(
            roomNo = "100002",
            name = "Web3 创业者",
            memberCount = 12,
            avatars = listOf("a", "b", "c", "d"),
            timeLabel = "昨天 15:00 - 16:00",
        ),
        VoiceRoomItem(
            roomNo = "100003",
            name = "旅行者的对话",
            memberCount = 6,
            avatars = listOf("a", "b", "c", "d"),
            timeLabel = "3月6日 14:00 - 15:00",
        ),
        VoiceRoomItem(
            roomNo = "100004",
            name = "喵星人俱乐部",
            memberCount = 18,
            avatars = listOf("a", "b", "c", "d"),
            timeLabel = "3月5日 20:00 - 21:00",
            hasPassword = true,
        ),
    )

    /**
     * pageIndex and pageSize are not read, so every page request returns the same four rooms in
     * the order declared above.
     */
    override suspend fun getPublicRooms(pageIndex: Int, pageSize: Int): List<VoiceRoomItem> {
        // 模拟一次网络调用的延迟
        delay(200L)
        return mockRooms
    }

    /**
     * Paging arguments are ignored here too, so the result is rooms 100001 and 100002 after the
     * same 200 ms wait.
     */
    override suspend fun getMyRooms(pageIndex: Int, pageSize: Int): List<VoiceRoomItem> {
        delay(200L)
        // 任意取前两条当作"我创建的"
        return mockRooms.take(2)
    }

    /**
     * Creating, joining and loading a room detail all throw UnsupportedOperationException with
     * message "mock". A caller using this repository must handle that exception on these paths.
     */
    override suspend fun createRoom(form: CreateRoomForm): VoiceRoomJoinResult =
        throw UnsupportedOperationException("mock")

    override suspend fun joinRoom(roomNo: String, password: String): VoiceRoomJoinResult =
        throw UnsupportedOperationException("mock")

    override suspend fun getRoom(roomNo: String): VoiceRoomDetail =
        throw UnsupportedOperationException("mock")

    /**
     * Returns at once, with no delay, an empty member list and a total of 0.
     */
    override suspend fun getMembers(roomNo: String): VoiceRoomMembers =
        VoiceRoomMembers(emptyList(), 0)

    /**
     * These six action calls return immediately, with no delay and no state change. A caller sees
     * each one succeed, and any later read shows nothing changed.
     */
    override suspend fun applyMic(roomNo: String) { /* noop */ }
    override suspend fun approveMic(roomNo: String, uid: String) { /* noop */ }
    override suspend fun rejectMic(roomNo: String, uid: String) { /* noop */ }
    override suspend fun kick(roomNo: String, uid: String) { /* noop */ }
    override suspend fun mute(roomNo: String, uid: String, muted: Boolean) { /* noop */ }
    override suspend fun leave(roomNo: String) { /* noop */ }

    // 本地构造一个固定的 session，房名为空时按房号在预置列表里查找
    private suspend fun unusedSession(roomNo: String, roomName: String?): VoiceRoomSession {
        // This pause is 150 ms, shorter than the list calls, before the session is built.
        delay(150L)
        // Every seat built here, the host included, has muted = true, and only the host has
        // isMe set.
        val host = VoiceRoomMember(
            uid = "me", name = "tty",
            role = VoiceRoomMemberRole.HOST, muted = true, isMe = true,
        )
        val guest = VoiceRoomMember(
            uid = "guest_1", name = "Rrrr",
            role = VoiceRoomMemberRole.GUEST, muted = true,
        )
        // The first two audience members are reused below as mic applicants; the third only sits
        // in the seat list.
        val audience1 = VoiceRoomMember(uid = "applicant_1", name = "月亮与六便士", role = VoiceRoomMemberRole.AUDIENCE, muted = true)
        val audience2 = VoiceRoomMember(uid = "applicant_2", name = "清风徐来", role = VoiceRoomMemberRole.AUDIENCE, muted = true)
        val audience3 = VoiceRoomMember(uid = "user_1", name = "测试号 1", role = VoiceRoomMemberRole.AUDIENCE, muted = true)
        val seats = listOf(host, guest, audience1, audience2, audience3)
        // Each application copies uid, name and avatar from the matching audience seat, so both
        // lists refer to the same people. Wait times are fixed at 8 and 12 seconds.
        val requests = listOf(
            VoiceRoomMicApply(uid = audience1.uid, name = audience1.name, avatar = audience1.avatar, applyElapsedSeconds = 8),
            VoiceRoomMicApply(uid = audience2.uid, name = audience2.name, avatar = audience2.avatar, applyElapsedSeconds = 12),
        )
        // One notice points at the first applicant's mic request and the other at the guest who is
        // speaking.
        val notices = listOf(
            VoiceRoomNotice(
                id = "notice_mic_apply",
                type = VoiceRoomNoticeType.MIC_APPLY,
                uid = audience1.uid,
                name = audience1.name,
                avatar = audience1.avatar,
            ),
            VoiceRoomNotice(
                id = "notice_speaking",
                type = VoiceRoomNoticeType.SPEAKING,
                uid = guest.uid,
                name = guest.name,
                avatar = guest.avatar,
            ),
        )
        // A blank room number falls back to a fixed value. The name comes from roomName unless
        // that is null or blank, then from the preset room with that number, then a generic
        // default. For example, roomNo "100003" with roomName null gives "旅行者的对话", while "999999"
        // gives "语音房". The seat list is passed twice, and the request count is 2, taken from
        // requests.size.
        return VoiceRoomSession(
            roomNo.ifBlank { "750724" },
            roomName?.ifBlank { null }
                ?: mockRooms.firstOrNull { it.roomNo == roomNo }?.name ?: "语音房",
            seats.size,
            1216,
            host,
            seats,
            seats,
            notices,
            requests,
            requests.size,
            false,
            true,
            true,
        )
    }
}
