/*
 * Mirrors a process-wide voice room session into Compose state for the room screen and forwards
 * the user's actions to it. Four coroutines started in init each watch one VoiceRoomSessionHolder
 * property through snapshotFlow and copy it into the fields here. Actions such as hang-up, mic
 * toggle, kick, mute and mic approval go straight to the holder, and their results come back only
 * through those watchers. The sheet flags, search query and tab are kept only in this class, and
 * guestMembers, micApplyMembers and otherMembers read them to filter and order the session's
 * members. Each consume method clears a one-shot value both here and in the holder, so it is not
 * delivered again.
 */
package com.chat.uikit.voiceroom.viewmodel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import com.chat.uikit.voiceroom.model.VoiceRoomMember
import com.chat.uikit.voiceroom.model.VoiceRoomMemberRole
import com.chat.uikit.voiceroom.model.VoiceRoomMicApply
import com.chat.uikit.voiceroom.model.VoiceRoomNotice
import com.chat.uikit.voiceroom.model.VoiceRoomSession
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * 语音房页面的 ViewModel。
 *
 * 会话由 [VoiceRoomSessionHolder] 在进程级持有; 本 ViewModel
 * 只订阅其状态并把麦/扬声器开关 + 离开等操作转发过去。
 */
class VoiceRoomViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {

    private val roomNo: String = savedStateHandle.get<String>(EXTRA_ROOM_NO) ?: ""
    private val roomName: String? = savedStateHandle.get<String>(EXTRA_ROOM_NAME)

    /**
     * Stays null until the holder publishes a non-null state; isHost, isHostMuteAllActive and the
     * member lists treat null as an empty room.
     */
    var session by mutableStateOf<VoiceRoomSession?>(null)
        private set

    /** 尚未连接或正在连接时为 true。 */
    var loading by mutableStateOf(true)
        private set

    var elapsedSeconds by mutableStateOf(0)
        private set

    var micOn by mutableStateOf(false)
        private set

    var speakerOn by mutableStateOf(true)
        private set

    var muteTipVisible by mutableStateOf(false)
        private set

    /** 当前用户是否可以发布麦克风音频。 */
    var canPublish by mutableStateOf(false)
        private set

    var showMembersSheet by mutableStateOf(false)

    var showShareSheet by mutableStateOf(false)

    var toastMessage by mutableStateOf<String?>(null)
        private set

    /** 房间结束时的提示消息, 由 [VoiceRoomSessionHolder] 同步而来。 */
    var endedMessage by mutableStateOf<String?>(null)
        private set

    /** 用户离开房间后为 true, 由 [consumeLeft] 复位。 */
    var leftRoom by mutableStateOf(false)
        private set

    var membersQuery by mutableStateOf("")

    /** 成员面板的 tab。 */
    enum class MembersTab { ALL, MIC_APPLY, OTHER }

    var membersTab by mutableStateOf(MembersTab.ALL)

    init {
        // A null holder state is skipped rather than copied, so the fields keep their last values
        // when the holder clears its state; distinctUntilChanged drops repeats of an equal state.
        viewModelScope.launch {
            snapshotFlow { VoiceRoomSessionHolder.state }
                .distinctUntilChanged()
                .collect { holder ->
                    if (holder == null) return@collect
                    session = holder.session
                    canPublish = holder.canPublish
                    elapsedSeconds = holder.elapsedSeconds
                    micOn = holder.micOn
                    speakerOn = holder.speakerOn
                    muteTipVisible = holder.muteTipVisible
                    loading = holder.connecting
                }
        }
        viewModelScope.launch {
            snapshotFlow { VoiceRoomSessionHolder.endedMessage }
                .collect { endedMessage = it }
        }
        // Only non-null messages are copied, so a null from the holder never hides a toast already
        // shown; only consumeToast clears it here.
        viewModelScope.launch {
            snapshotFlow { VoiceRoomSessionHolder.toastMessage }
                .collect { it?.let { msg -> toastMessage = msg } }
        }
        viewModelScope.launch {
            snapshotFlow { VoiceRoomSessionHolder.leftRoom }
                .collect { leftRoom = it }
        }
    }

    /** 挂断并离开房间。 */
    fun hangUp() {
        VoiceRoomSessionHolder.hangUp()
    }

    /** 复位 [leftRoom] 标志。 */
    fun consumeLeft() {
        leftRoom = false
        VoiceRoomSessionHolder.consumeLeft()
    }

    /**
     * 通过 [VoiceRoomSessionHolder] 连接语音房。
     */
    fun connect(context: Context) {
        // 没有状态或仍在连接中时显示加载。
        val current = VoiceRoomSessionHolder.state
        // Set before calling connect so the spinner shows at once; the state watcher then
        // overwrites it with holder.connecting.
        loading = current == null || current.connecting
        VoiceRoomSessionHolder.connect(context)
    }

    fun toggleMic() {
        // If the own entry is muted, the toast is shown and the holder is never asked to turn the
        // mic on. If no own entry is found, the toggle still goes through.
        val self = session?.members?.find { it.isMe }
        if (self != null && self.muted) {
            toastMessage = MUTED_BY_HOST_TOAST
            return
        }
        VoiceRoomSessionHolder.toggleMic()
    }

    fun toggleSpeaker() = VoiceRoomSessionHolder.toggleSpeaker()

    fun dismissMuteTip() = VoiceRoomSessionHolder.dismissMuteTip()

    fun openMembers() {
        showMembersSheet = true
    }

    /**
     * Closing also resets the query and tab, so the sheet always reopens on ALL with no filter.
     */
    fun closeMembers() {
        showMembersSheet = false
        membersQuery = ""
        membersTab = MembersTab.ALL
    }

    /**
     * Opens the same share sheet as onInvite.
     */
    fun onInviteSeat() {
        showShareSheet = true
    }

    fun onInvite() {
        showShareSheet = true
    }

    fun closeShare() {
        showShareSheet = false
    }

    /** 把成员踢出房间。 */
    fun onKickMember(member: VoiceRoomMember) {
        VoiceRoomSessionHolder.kick(member.uid)
    }

    /**
     * 当前登录用户是否为房主 — 由 [VoiceRoomSession.host] 或
     * 成员列表中自己的 [VoiceRoomMember.role] 决定。
     */
    val isHost: Boolean
        get() {
            // Recomputed on every read: true when the session host is the current user, or when
            // the own member entry has the HOST role.
            val s = session ?: return false
            if (s.host.isMe) return true
            return s.members.any { it.isMe && it.role == VoiceRoomMemberRole.HOST }
        }

    /** 房主拒绝上麦申请。 */
    fun onRejectMicApply(notice: VoiceRoomNotice) {
        // Notices with a blank uid are ignored and never reach the holder.
        if (notice.uid.isNotBlank()) VoiceRoomSessionHolder.rejectMic(notice.uid)
    }

    /** 房主同意上麦申请。 */
    fun onAgreeMicApply(notice: VoiceRoomNotice) {
        if (notice.uid.isNotBlank()) VoiceRoomSessionHolder.approveMic(notice.uid)
    }

    fun onRejectMicApply(apply: VoiceRoomMicApply) {
        if (apply.uid.isNotBlank()) VoiceRoomSessionHolder.rejectMic(apply.uid)
    }

    fun onAgreeMicApply(apply: VoiceRoomMicApply) {
        if (apply.uid.isNotBlank()) VoiceRoomSessionHolder.approveMic(apply.uid)
    }

    /** 房主将单个成员静音。 */
    fun onMuteGuest(member: VoiceRoomMember) {
        // Ignored for non-hosts, for the host's own entry and for a blank uid.
        if (!isHost || member.isMe || member.uid.isBlank()) return
        VoiceRoomSessionHolder.muteMember(member.uid, muted = true)
    }

    /** 单成员解除静音 (反向操作 [onMuteGuest])。仅对 [VoiceRoomMember.muted]
     *  为 true 的成员生效。 */
    fun onUnmuteMember(member: VoiceRoomMember) {
        if (!isHost || member.isMe || member.uid.isBlank() || !member.muted) return
        VoiceRoomSessionHolder.muteMember(member.uid, muted = false)
    }

    /**
     * 除自己以外是否有任何成员处于静音状态。
     */
    val isHostMuteAllActive: Boolean
        get() = session?.members?.any { !it.isMe && it.muted } ?: false

    /**
     * 房主专属: 通过 [VoiceRoomSessionHolder.toggleMuteAll] 切换全员静音。
     */
    fun muteAll() {
        // A toggle, not a one-way mute; calls from non-hosts are dropped.
        if (!isHost) return
        VoiceRoomSessionHolder.toggleMuteAll()
    }

    fun consumeToast() {
        toastMessage = null
        VoiceRoomSessionHolder.consumeToast()
    }

    /**
     * "嘉宾" 列表 — 可发言、未申请上麦且未被静音的成员, 房主置顶。
     * 仅 [MembersTab.ALL] 下显示。
     */
    fun guestMembers(): List<VoiceRoomMember> {
        // Example: a host who can publish, a muted member A and an audience member B who cannot
        // publish give [host]; A and B land in otherMembers instead.
        if (membersTab != MembersTab.ALL) return emptyList()
        val all = session?.members.orEmpty()
        val guests = all.filter { it.canPublish && !it.micApply && !it.muted }
        val ordered = guests.filter { it.role == VoiceRoomMemberRole.HOST } +
            guests.filter { it.role != VoiceRoomMemberRole.HOST }
        return matchQuery(ordered)
    }

    /**
     * 上麦申请列表 ([VoiceRoomMicApply]), 按搜索词过滤。
     */
    fun micApplyMembers(): List<VoiceRoomMicApply> {
        // Shown on the ALL and MIC_APPLY tabs, empty on OTHER; filtered by name the same way as
        // matchQuery.
        if (membersTab != MembersTab.ALL && membersTab != MembersTab.MIC_APPLY) return emptyList()
        val source = session?.micApplies.orEmpty()
        val q = membersQuery.trim()
        if (q.isEmpty()) return source
        return source.filter { it.name.contains(q, ignoreCase = true) }
    }

    /**
     * 其他用户 — 不能发言的观众, 以及被静音且未申请上麦的成员。
     */
    fun otherMembers(): List<VoiceRoomMember> {
        // Shown on the ALL and OTHER tabs.
        if (membersTab == MembersTab.MIC_APPLY) return emptyList()
        // 排除已有上麦申请的成员。
        val pendingApply = session?.micApplies.orEmpty().mapTo(mutableSetOf()) { it.uid }
        // Anyone with a pending mic application is left out here even when muted, so they appear
        // only in micApplyMembers.
        val base = (session?.members.orEmpty()).filter {
            it.uid !in pendingApply &&
                ((it.role == VoiceRoomMemberRole.AUDIENCE && !it.canPublish) ||
                    (it.muted && !it.micApply))
        }
        return matchQuery(base)
    }

    /**
     * The trimmed query is matched as a case-insensitive substring of the name; a blank query
     * returns the list unchanged.
     */
    private fun matchQuery(list: List<VoiceRoomMember>): List<VoiceRoomMember> {
        val q = membersQuery.trim()
        if (q.isEmpty()) return list
        return list.filter { it.name.contains(q, ignoreCase = true) }
    }

    fun formatElapsed(): String {
        // Negative counts show as 00:00:00. Example: 3725 seconds gives h=1, m=2, s=5, shown as
        // 01:02:05.
        val total = elapsedSeconds.coerceAtLeast(0)
        val h = total / 3600
        val m = (total % 3600) / 60
        val s = total % 60
        return "%02d:%02d:%02d".format(h, m, s)
    }

    fun formatApplyElapsed(seconds: Int): String {
        val total = seconds.coerceAtLeast(0)
        // Minutes are not capped at 59, so 3725 seconds shows as 62:05.
        val m = total / 60
        val s = total % 60
        return "%02d:%02d".format(m, s)
    }

    companion object {
        const val EXTRA_ROOM_NO = "room_no"
        const val EXTRA_ROOM_NAME = "room_name"

        private const val MUTED_BY_HOST_TOAST = "您已被禁言"
    }

    /** 清除房间结束消息。 */
    fun consumeEnded() {
        // Cleared here and in the holder, so the ended message is not shown a second time.
        endedMessage = null
        VoiceRoomSessionHolder.consumeEnded()
    }
}
