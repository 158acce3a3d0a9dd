/*
 * Keeps one process-wide voice room session: Compose-observed UI state, the LiveKit room
 * connection, audio routing, a wake lock, a foreground service and a draggable floating window
 * laid over other activities. prepare builds placeholder state from a join result, then connect
 * starts the connection in a coroutine. Once connected, room events, data messages and member
 * fetches rewrite state through copy. Host actions and mic toggles go through the repository or
 * the local participant and then refresh the members. All coroutines share a main-thread scope, so
 * state and views are touched from one thread. release tears everything down and nulls room before
 * disconnecting, so in-flight connects and late disconnect events see the session as gone.
 */
package com.chat.uikit.voiceroom.livekit

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.chat.base.config.WKConfig
import com.chat.uikit.R
import com.chat.uikit.voiceroom.VoiceRoomWaveView
import com.chat.uikit.voiceroom.activity.VoiceRoomActivity
import com.chat.uikit.voiceroom.bindVoiceRoomAvatar
import com.chat.uikit.voiceroom.data.VoiceRoomRepository
import com.chat.uikit.voiceroom.data.VoiceRoomRepositoryProvider
import com.chat.uikit.voiceroom.model.VoiceRoomJoinResult
import com.chat.uikit.voiceroom.model.VoiceRoomMember
import com.chat.uikit.voiceroom.model.VoiceRoomMemberRole
import com.chat.uikit.voiceroom.model.VoiceRoomMicApply
import com.chat.uikit.voiceroom.model.VoiceRoomNotice
import com.chat.uikit.voiceroom.model.VoiceRoomNoticeType
import com.chat.uikit.voiceroom.model.VoiceRoomSession
import com.chat.uikit.voiceroom.service.VoiceRoomForegroundService
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import io.livekit.android.room.participant.Participant
import io.livekit.android.room.track.Track
import io.livekit.android.room.track.TrackPublication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.max

/**
 * The lint suppression is needed because the singleton holds a context, an activity and inflated
 * views. release drops each of these references when the session ends.
 */
@SuppressLint("StaticFieldLeak")
object VoiceRoomSessionHolder {
    /**
     * SupervisorJob keeps one failed child, such as a repository call, from cancelling the timer
     * or the event collection. Main.immediate runs launched work inline when the caller is already
     * on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * The provider is asked again on every access rather than cached, so each call uses whatever
     * repository it returns at that moment.
     */
    internal val repository: VoiceRoomRepository get() = VoiceRoomRepositoryProvider.get()

    /**
     * A null value means no session. Each update replaces the whole value with a copy, which is
     * what Compose observes.
     */
    var state by mutableStateOf<VoiceRoomUiState?>(null)
        internal set
    /**
     * endedMessage, toastMessage and leftRoom are one-shot signals for the UI. The matching
     * consume method resets each one after it has been shown.
     */
    var endedMessage by mutableStateOf<String?>(null)
        internal set
    var toastMessage by mutableStateOf<String?>(null)
        private set
    var leftRoom by mutableStateOf(false)
        internal set

    /**
     * This is the live connection. connectRoom, reconnectRoom and release compare or swap it to
     * tell whether a connection is still the current one.
     */
    internal var room: Room? = null
    internal var appContext: Context? = null
    /**
     * acceptingEvents is true only between a successful connect and the first Disconnected event
     * or release. It keeps a single disconnect from starting more than one reconnect.
     */
    internal var acceptingEvents = false
    internal var resumedActivity: Activity? = null
    /**
     * startedActivities counts started activities seen by the lifecycle callback. It climbs from 0
     * when the app returns to the foreground, which is when the floating window is rebuilt.
     */
    internal var startedActivities = 0
    internal var floatView: View? = null
    internal var floatStatus: TextView? = null
    private var floatWave: VoiceRoomWaveView? = null
    /**
     * -1 means no saved position. The first attach then places the window at a default spot
     * relative to its parent.
     */
    private var floatX = -1
    private var floatY = -1
    private var foregroundCallback: Application.ActivityLifecycleCallbacks? = null
    private var eventJob: Job? = null
    private var timerJob: Job? = null
    private var membersJob: Job? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var audioFocusRequest: AudioFocusRequest? = null
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    /**
     * SPEAKING_HOLD_MS is how long the last speaker's tip stays visible after LiveKit reports no
     * active speakers.
     */
    private val SPEAKING_HOLD_MS = 1200L

    /**
     * Three cases. If a different room is active, it is released silently first. If the same room
     * is already connected, only the join data is updated, and canPublish stays true once granted.
     * Otherwise a fresh placeholder state is built with the mic off, the speaker on, and
     * connecting set.
     */
    fun prepare(join: VoiceRoomJoinResult) {
        endedMessage = null
        leftRoom = false
        val current = state
        if (current != null && current.join.roomNo != join.roomNo) release(notify = false)
        if (state?.join?.roomNo == join.roomNo && room != null) {
            state = state?.copy(join = join, canPublish = join.canPublish || state?.canPublish == true)
            return
        }
        state = VoiceRoomUiState(
            join = join,
            session = placeholderSession(join),
            micOn = false,
            speakerOn = true,
            canPublish = join.canPublish,
            elapsedSeconds = startedElapsedSeconds(join),
            muteTipVisible = !join.canPublish,
            connecting = true
        )
    }

    /**
     * Needs a state from prepare, otherwise it does nothing. The lifecycle watcher, foreground
     * service and wake lock are set up on every call, but each of them skips work already done. If
     * a room already exists, only audio routing and the floating window are re-applied and no
     * second connection is opened.
     */
    fun connect(context: Context) {
        val current = state ?: return
        appContext = context.applicationContext
        (context as? Activity)?.let { resumedActivity = it }
        val app = context.applicationContext
        watchForeground(app)
        startVoiceRoomFgs(state?.micOn == true)
        acquireWakeLock()
        if (room != null) {
            applySpeaker(state?.speakerOn ?: true)
            requestAudioFocus()
            ensureFloat()
            return
        }
        scope.launch { connectRoom(context, current) }
    }

    /**
     * A member who may not publish gets a mic request sent to the server instead of a local mic
     * toggle.
     */
    fun toggleMic() {
        val current = state ?: return
        if (!current.canPublish) {
            scope.launch { requestMicApply(current) }
            return
        }
        scope.launch { toggleMicPublish(current) }
    }

    /**
     * muteTipDismissed is kept so that applyMembers does not show the tip again after the user has
     * closed it.
     */
    fun dismissMuteTip() {
        state = state?.copy(muteTipVisible = false, muteTipDismissed = true)
    }

    /**
     * A missing state counts as speaker on, so the first toggle with no state turns the speaker
     * off.
     */
    fun toggleSpeaker() {
        val next = !(state?.speakerOn ?: true)
        applySpeaker(next)
        state = state?.copy(speakerOn = next)
    }

    /**
     * approveMic, rejectMic, kick and muteMember all capture the room number at call time. They do
     * nothing without a session.
     */
    fun approveMic(uid: String) {
        val roomNo = state?.join?.roomNo ?: return
        scope.launch { approveMicRequest(roomNo, uid) }
    }

    fun rejectMic(uid: String) {
        val roomNo = state?.join?.roomNo ?: return
        scope.launch { rejectMicRequest(roomNo, uid) }
    }

    fun kick(uid: String) {
        val roomNo = state?.join?.roomNo ?: return
        scope.launch { kickMember(roomNo, uid) }
    }

    fun muteMember(uid: String, muted: Boolean) {
        val roomNo = state?.join?.roomNo ?: return
        scope.launch { muteMemberRemote(roomNo, uid, muted) }
    }

    /**
     * Only other members who can currently publish are targeted. Each remote mute refreshes the
     * members, and one more refresh runs after the loop. An empty target list still refreshes, so
     * the UI resyncs.
     */
    fun muteAll() {
        val current = state ?: return
        val roomNo = current.join.roomNo
        val toMute = current.session.members
            .filter { it.isMe.not() && it.canPublish && it.uid.isNotBlank() }
        if (toMute.isEmpty()) {
            refreshMembers()
            return
        }
        scope.launch {
            toMute.forEach { muteMemberRemote(roomNo, it.uid, true) }
            refreshMembers()
        }
    }

    /**
     * Only other members flagged muted are targeted. It follows the same refresh pattern as
     * muteAll.
     */
    fun unmuteAll() {
        val current = state ?: return
        val roomNo = current.join.roomNo
        val muted = current.session.members
            .filter { it.isMe.not() && it.muted && it.uid.isNotBlank() }
        if (muted.isEmpty()) {
            refreshMembers()
            return
        }
        scope.launch {
            muted.forEach { muteMemberRemote(roomNo, it.uid, false) }
            refreshMembers()
        }
    }

    /**
     * Any other member muted by the host makes this act as unmute-all. Only when none are muted
     * does it mute everyone.
     */
    fun toggleMuteAll() {
        val current = state ?: return
        val hasMutedByHost = current.session.members.any { it.isMe.not() && it.muted }
        if (hasMutedByHost) unmuteAll() else muteAll()
    }

    /**
     * The previous fetch is cancelled before a new one starts, so only the newest response can
     * reach applyMembers.
     */
    fun refreshMembers() {
        val roomNo = state?.join?.roomNo ?: return
        membersJob?.cancel()
        membersJob = scope.launch { fetchMembers(roomNo) }
    }

    fun consumeEnded() {
        endedMessage = null
    }

    fun consumeToast() {
        toastMessage = null
    }

    fun consumeLeft() {
        leftRoom = false
    }

    /**
     * endLocal drops the session without setting an ended message.
     */
    fun endLocal() {
        release(notify = false)
    }

    /**
     * With no room number there is nothing to leave on the server, so the session is only released
     * locally and leftRoom is raised straight away.
     */
    fun hangUp() {
        val roomNo = state?.join?.roomNo
        if (roomNo.isNullOrBlank()) {
            release(notify = false)
            leftRoom = true
            return
        }
        scope.launch { hangUpRoom(roomNo) }
    }

    /**
     * release runs with notify set, which keeps it from clearing endedMessage. The message is then
     * set after the release.
     */
    fun end(message: String) {
        release(notify = true)
        endedMessage = message
    }

    /**
     * Any collector for an earlier room is cancelled, so events from only one room are handled at
     * a time.
     */
    internal fun observe(created: Room) {
        eventJob?.cancel()
        eventJob = scope.launch { observeEvents(created) }
    }

    /**
     * Bytes that are not valid JSON give a null payload and an empty target uid.
     */
    internal fun onData(topic: String?, data: ByteArray) {
        val payload = runCatching { JSONObject(String(data, Charsets.UTF_8)) }.getOrNull()
        // The topic is taken from the first non-blank source, in this order: the transport topic,
        // the payload's topic field, then its type field.
        val dataTopic = topic?.takeIf { it.isNotBlank() }
            ?: payload?.optString("topic")?.takeIf { it.isNotBlank() }
            ?: payload?.optString("type").orEmpty()
        // A leading "vr." is removed, so "vr.kicked" and "kicked" are handled the same way.
        val name = dataTopic.removePrefix("vr.")
        val target = payload?.optString("uid").orEmpty()
        val me = WKConfig.getInstance().uid ?: ""
        when (name) {
            "kicked" -> {
                // A kick with no uid is treated as aimed at this user and ends the session. A kick
                // aimed at someone else only refreshes the list.
                if (target.isBlank() || target == me) end("你已被移出房间") else refreshMembers()
            }

            "room_closed" -> end("房间已结束")

            // 未带 uid 时视为针对本人
            "muted" -> applyHostMute(target.ifBlank { me }, true)

            "unmuted" -> applyHostMute(target.ifBlank { me }, false)

            "mic_approved" -> {
                // The publish right is granted locally before the refresh, so the mic button works
                // before the member list comes back.
                if (target.isBlank() || target == me) {
                    state = state?.copy(canPublish = true, muteTipVisible = false)
                }
                refreshMembers()
            }

            "role_changed" -> refreshMembers()

            "mic_request", "mic_request_cancelled" -> refreshMembers()

            "mic_rejected" -> refreshMembers()
        }
    }

    /**
     * It snapshots the current state and hands it to reconnectRoom. Without a session it does
     * nothing.
     */
    internal fun reconnectOrEnd() {
        val current = state ?: return
        scope.launch { reconnectRoom(current) }
    }

    /**
     * Only microphone tracks with a known identity change mic state. Other track sources are
     * ignored.
     */
    internal fun applyTrackMic(uid: String?, publication: TrackPublication, micOn: Boolean) {
        if (publication.source != Track.Source.MICROPHONE) return
        if (uid.isNullOrBlank()) return
        setMemberMic(uid, micOn)
    }

    /**
     * The new mic state is written to the host, to the seats and to the members whose uid matches.
     * The top-level micOn changes only when that uid belongs to this user.
     */
    internal fun setMemberMic(uid: String?, micOn: Boolean) {
        val current = state ?: return
        val session = current.session
        fun mapMic(list: List<VoiceRoomMember>, target: String?, value: Boolean) =
            list.map { if (it.uid == target) it.copy(micOn = value) else it }
        val host = session.host
        val isMe = session.members.any { it.uid == uid && it.isMe } || (host.uid == uid && host.isMe)
        state = current.copy(
            micOn = if (isMe) micOn else current.micOn,
            session = session.copy(
                host = if (host.uid == uid) host.copy(micOn = micOn) else host,
                seats = mapMic(session.seats, uid, micOn),
                members = mapMic(session.members, uid, micOn)
            )
        )
    }

    // 主持人禁言/解除禁言：更新本地成员状态，涉及本人时给出提示。
    private fun applyHostMute(uid: String, muted: Boolean) {
        // A blank uid is ignored. onData has already replaced a missing uid with the local uid, so
        // a blank uid here means no target could be resolved.
        if (uid.isBlank()) return
        val current = state ?: return
        val session = current.session
        // Muting also turns off the member's mic and publish right. Unmuting restores the publish
        // right but leaves the mic off.
        fun withHostMute(m: VoiceRoomMember): VoiceRoomMember {
            if (m.uid != uid) return m
            return if (muted) m.copy(muted = true, micOn = false, canPublish = false) else m.copy(muted = false, canPublish = true)
        }
        val members = session.members.map(::withHostMute)
        val host = if (session.host.uid == uid) withHostMute(session.host) else session.host
        // Unlike applyMembers, seats here leave out muted members, so a muted guest or host loses
        // their seat at once.
        val seats = members.filter { !it.micApply && !it.muted && (it.canPublish || it.role == VoiceRoomMemberRole.GUEST || it.role == VoiceRoomMemberRole.HOST) }
        val isMe = members.any { it.uid == uid && it.isMe } || (host.uid == uid && host.isMe)
        if (isMe && muted) {
            toastMessage = "您已被禁言"
            // The local microphone is turned off in the room as well, so no audio keeps flowing
            // while the server change spreads.
            scope.launch { room?.localParticipant?.setMicrophoneEnabled(false) }
        } else if (isMe && !muted) toastMessage = "禁言已解除"
        // 本端被禁言: 立刻停推麦 + 降权限
        val forceOffMic = isMe && muted
        val newMicOn = if (forceOffMic) false else current.micOn
        val newCanPublish = if (forceOffMic) false
            else if (isMe && !muted) true
            else current.canPublish
        // Any mute change aimed at this user hides the mute tip. For other users the tip is left
        // as it was.
        val newTip = if (isMe) false else current.muteTipVisible
        state = current.copy(
            micOn = newMicOn,
            canPublish = newCanPublish,
            muteTipVisible = newTip,
            session = session.copy(host = host, seats = seats, members = members)
        )
        // The foreground service is restarted with the mic off, so it matches the forced-off mic.
        if (forceOffMic) startVoiceRoomFgs(false)
    }

    // 各参与者麦克风音轨当前是否开启，按 identity 索引
    private fun liveMicByUid(): Map<String, Boolean> {
        // With no room it returns an empty map, and applyMembers then keeps the server's mic
        // values unchanged.
        val connected = room ?: return emptyMap()
        val people = connected.remoteParticipants.values + connected.localParticipant
        return people.mapNotNull { participant ->
            val uid = participant.identity?.value?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val publication = participant.getTrackPublication(Track.Source.MICROPHONE) ?: return@mapNotNull null
            // A participant who has published a mic track counts as on only while that track is
            // unmuted. Participants with no mic publication are left out of the map.
            uid to !publication.muted
        }.toMap()
    }

    /**
     * Merges a server member list into state and keeps the current speaking notices. The host is
     * the member with the host role. If there is none, it is this user when the join role is host.
     * Failing both, it is a placeholder.
     */
    internal suspend fun applyMembers(members: List<VoiceRoomMember>, allCount: Int) {
        val current = state ?: return
        // 以实时音轨状态覆盖列表中的麦克风状态
        val liveMic = liveMicByUid()
        // A member with a live track takes its mic state from LiveKit. Members without one keep
        // the server value.
        val merged = members.map { m -> liveMic[m.uid]?.let { m.copy(micOn = it) } ?: m }
        val host = merged.firstOrNull { it.role == VoiceRoomMemberRole.HOST }
            ?: merged.firstOrNull { it.isMe && current.join.role == VoiceRoomMemberRole.HOST }
            ?: placeholderHost(current.join)
        // Seats are every non-applying member who can publish or holds the guest or host role.
        val seats = merged.filter {
            !it.micApply && (it.canPublish || it.role == VoiceRoomMemberRole.GUEST || it.role == VoiceRoomMemberRole.HOST)
        }
        val applies = merged.filter { it.micApply }.map {
            VoiceRoomMicApply(it.uid, it.name, it.avatar, it.applyElapsedSeconds)
        }
        val speaking = current.session.notices.filter { it.type == VoiceRoomNoticeType.SPEAKING }
        // If this user is missing from the list, the previous canPublish is kept.
        val meCanPublish = merged.firstOrNull { it.isMe }?.canPublish ?: current.canPublish
        val meIsHost = host.isMe || current.join.role == VoiceRoomMemberRole.HOST
        val applyNotices = applies.map { VoiceRoomNotice("apply_${it.uid}", VoiceRoomNoticeType.MIC_APPLY, it.uid, it.name, it.avatar) }
        // The host sees every mic-apply notice. Other users see only their own.
        val visibleApplyNotices = if (meIsHost) applyNotices
        else applyNotices.filter { n -> merged.find { it.uid == n.uid }?.isMe == true }
        // The mute tip is hidden when this user can publish or has been muted. Otherwise it is
        // shown unless it was dismissed.
        state = current.copy(
            canPublish = meCanPublish,
            muteTipVisible = if (meCanPublish) false else if (merged.firstOrNull { it.isMe }?.muted == true) false else !current.muteTipDismissed,
            session = current.session.copy(
                name = current.join.name.ifBlank { current.session.name },
                roomNo = current.session.roomNo.ifBlank { current.join.roomNo },
                onlineCount = allCount.coerceAtLeast(merged.size).coerceAtLeast(1),
                host = host,
                seats = seats,
                micApplyCount = applies.size,
                members = merged,
                micApplies = applies,
                notices = visibleApplyNotices + speaking
            )
        )
        updateFloatAvatars(seats)
    }

    /**
     * Each update shows the loudest speaker with a non-blank identity. An empty update then starts
     * one hold of SPEAKING_HOLD_MS before the tip is cleared. Further empty updates during that
     * hold do not restart it, and a new speaker cancels it.
     */
    internal fun applySpeakers(speakers: List<Participant>) {
        val active = speakers.filter { it.identity?.value.isNullOrBlank().not() }
        val speakingUid = active.maxByOrNull { it.audioLevel }?.identity?.value.orEmpty()
        if (speakingUid.isNotBlank()) {
            speakingHoldJob?.cancel()
            speakingHoldJob = null
            heldSpeakingUid = speakingUid
            setSpeakingTip(speakingUid)
            return
        }
        // No held speaker means no tip is showing that needs the hold delay, so the tips are
        // cleared at once.
        if (heldSpeakingUid.isNullOrBlank()) {
            clearSpeakingTips()
            return
        }
        if (speakingHoldJob?.isActive == true) return
        speakingHoldJob = scope.launch {
            kotlinx.coroutines.delay(SPEAKING_HOLD_MS)
            heldSpeakingUid = null
            clearSpeakingTips()
            speakingHoldJob = null
        }
    }

    /**
     * speakingHoldJob and heldSpeakingUid are reset by release, so a hold from an old session
     * cannot clear tips in a new one.
     */
    private var speakingHoldJob: Job? = null
    private var heldSpeakingUid: String? = null

    // 本人的 LiveKit identity 映射为本地 uid，其余原样返回
    private fun resolveSpeakingUid(identity: String): String {
        val join = state?.join ?: return identity
        val me = WKConfig.getInstance().uid ?: ""
        // The mapping applies only when the join carries an identity and the local uid is known.
        // In every other case the LiveKit identity is used as it stands.
        if (join.identity.isNotBlank() && identity == join.identity && me.isNotBlank()) return me
        return identity
    }

    private fun setSpeakingTip(uid: String) {
        val current = state ?: return
        val resolved = resolveSpeakingUid(uid)
        // The member is matched on either the mapped uid or the raw identity. This covers lists
        // keyed either way.
        val member = current.session.members.firstOrNull { it.uid == resolved || it.uid == uid }
            ?: current.session.host.takeIf { it.uid == resolved || it.uid == uid }
        val notice = VoiceRoomNotice(
            "speaking_$resolved",
            VoiceRoomNoticeType.SPEAKING,
            resolved,
            member?.name?.takeIf { it.isNotBlank() } ?: uid,
            member?.avatar.orEmpty()
        )
        // At most one speaking notice exists. It is removed and re-added at the end of the
        // notices.
        val otherNotices = current.session.notices.filter { it.type != VoiceRoomNoticeType.SPEAKING }
        state = current.copy(
            session = current.session.copy(
                notices = (otherNotices + notice)
            )
        )
    }

    internal fun clearSpeakingTips() {
        val current = state ?: return
        val notices = current.session.notices.filter { it.type != VoiceRoomNoticeType.SPEAKING }
        // When nothing was removed, state is left unassigned, so no new value is published to
        // observers.
        if (notices.size == current.session.notices.size) return
        state = current.copy(session = current.session.copy(notices = notices))
    }

    /**
     * The previous timer is cancelled, so a reconnect does not leave two loops each adding a
     * second.
     */
    internal fun startTimer() {
        timerJob?.cancel()
        timerJob = scope.launch { runTimer() }
    }

    /**
     * The audio mode is set to communication before the speakerphone is changed. release sets it
     * back to normal.
     */
    internal fun applySpeaker(on: Boolean) {
        val audio = appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        audio.mode = AudioManager.MODE_IN_COMMUNICATION
        audio.isSpeakerphoneOn = on
    }

    /**
     * Any earlier focus request is abandoned first, so at most one request or listener is stored
     * at a time.
     */
    internal fun requestAudioFocus() {
        val audio = appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        abandonAudioFocus()
        // The listener does nothing. It is kept only so the same object can be handed back when
        // focus is abandoned on older API levels.
        val listener = AudioManager.OnAudioFocusChangeListener { }
        audioFocusListener = listener
        // API 26 and above use an AudioFocusRequest tagged as voice communication speech. Older
        // levels use the stream-based call with STREAM_VOICE_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val attributes = AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            audioFocusRequest = AudioFocusRequest
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(attributes)
                .setOnAudioFocusChangeListener(listener)
                .setAcceptsDelayedFocusGain(true)
                .build()
            audio.requestAudioFocus(audioFocusRequest!!)
        } else {
            audio.requestAudioFocus(listener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    private fun abandonAudioFocus() {
        val audio = appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { audio.abandonAudioFocusRequest(it) }
        } else {
            audioFocusListener?.let { audio.abandonAudioFocus(it) }
        }
        audioFocusRequest = null
        audioFocusListener = null
    }

    /**
     * It does nothing without both a session and an application context. The room number prefers
     * the join data, and the name prefers the session's name.
     */
    internal fun startVoiceRoomFgs(micOn: Boolean) {
        val current = state ?: return
        val ctx = appContext ?: return
        val roomNo = current.join.roomNo.ifBlank { current.session.roomNo }
        val roomName = current.session.name.ifBlank { current.join.name }
        VoiceRoomForegroundService.start(ctx, roomNo, roomName, micOn)
    }

    /**
     * A lock that is already held is kept, so repeated connect calls do not stack locks.
     */
    private fun acquireWakeLock() {
        val ctx = appContext ?: return
        if (wakeLock?.isHeld == true) return
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
        val lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wowo:voice_room")
        // Without reference counting, one release call frees the lock no matter how many times it
        // was acquired.
        lock.setReferenceCounted(false)
        // The timeout is 6 × 60 × 60 × 1000 ms, which is six hours. After that the lock lapses
        // even if release never runs.
        lock.acquire(6 * 60 * 60 * 1000L)
        wakeLock = lock
    }

    private fun releaseWakeLock() {
        // Release is wrapped in runCatching so that a failure here cannot stop the rest of
        // release. The field is cleared either way.
        runCatching {
            val lock = wakeLock
            if (lock?.isHeld == true) lock.release()
        }
        wakeLock = null
    }

    /**
     * The layout is inflated once per session, and the status and wave views are cached. Each call
     * refreshes the title, status and avatars, then tries to attach to the resumed activity.
     */
    internal fun ensureFloat() {
        val ctx = appContext ?: return
        val current = state ?: return
        if (floatView == null) {
            val view = LayoutInflater.from(ctx).inflate(R.layout.vr_floating_room, null, false)
            floatStatus = view.findViewById(R.id.vrFloatStatus)
            floatWave = view.findViewById(R.id.vrFloatWave)
            installFloatDrag(view)
            floatView = view
        }
        val floatTitle = floatView?.findViewById<TextView>(R.id.vrFloatTitle)
        updateFloatText(current, floatTitle, floatStatus)
        updateFloatAvatars(current.session.seats)
        attachFloat(resumedActivity)
    }

    internal fun attachFloat(activity: Activity?) {
        val view = floatView ?: return
        // The window is not shown on the room screen itself, or on a missing, finishing or
        // destroyed activity. In those cases it is detached and its position kept.
        if (activity == null || activity is VoiceRoomActivity || activity.isFinishing || activity.isDestroyed) {
            detachFloat(saveX = true)
            return
        }
        val root = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // If the window is already in this activity's content view, only the wave animation is
        // resumed.
        if (view.parent === root) {
            floatWave?.start()
            return
        }
        detachFloat(saveX = true)
        root.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.START or Gravity.TOP })
        // Placement waits for a layout pass so the parent and window sizes are known. The first
        // placement on a 1080×2000 parent puts the window at x=86, y=1440.
        view.post {
            val parent = view.parent as? View ?: return@post
            if (floatX < 0 || floatY < 0) {
                floatX = (parent.width * 0.08f).toInt()
                floatY = (parent.height * 0.72f).toInt()
            }
            placeFloat(view, parent)
        }
        floatWave?.start()
    }

    /**
     * Set saveX to true to remember the current margins for the next attach. The margins are read
     * only while the window is still attached, so a detached window does not overwrite the saved
     * spot.
     */
    internal fun detachFloat(saveX: Boolean) {
        val view = floatView ?: return
        if (saveX) {
            val layout = view.layoutParams as? FrameLayout.LayoutParams
            if (layout != null && view.parent != null) {
                floatX = layout.leftMargin
                floatY = layout.topMargin
            }
        }
        (view.parent as? ViewGroup)?.removeView(view)
        floatWave?.stop()
    }

    /**
     * The saved position is clamped into the parent, so a spot saved on a larger screen or before
     * rotation stays fully visible.
     */
    private fun placeFloat(view: View, parent: View) {
        val layout = view.layoutParams as? FrameLayout.LayoutParams ?: return
        val maxX = (parent.width - view.width).coerceAtLeast(0)
        val maxY = (parent.height - view.height).coerceAtLeast(0)
        layout.leftMargin = floatX.coerceIn(0, maxX)
        layout.topMargin = floatY.coerceIn(0, maxY)
        view.layoutParams = layout
    }

    /**
     * Touch state lives in the closure, one set per inflated view. A drag starts only after the
     * finger passes the system touch slop, so small jitter still counts as a tap.
     */
    private fun installFloatDrag(view: View) {
        val touchSlop = ViewConfiguration.get(view.context).scaledTouchSlop
        var downX = 0f
        var downY = 0f
        var startX = 0
        var startY = 0
        var moved = false
        view.setOnTouchListener { v, event ->
            val parent = v.parent as? View ?: return@setOnTouchListener false
            val layout = v.layoutParams as? FrameLayout.LayoutParams ?: return@setOnTouchListener false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    startX = layout.leftMargin
                    startY = layout.topMargin
                    moved = false
                    true
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    if (!moved && (abs(dx) > touchSlop || abs(dy) > touchSlop)) moved = true
                    if (moved) {
                        val maxX = (parent.width - v.width).coerceAtLeast(0)
                        val maxY = (parent.height - v.height).coerceAtLeast(0)
                        // The new margin is the start margin plus the raw finger delta, clamped so
                        // the window stays inside its parent.
                        layout.leftMargin = (startX + dx).toInt().coerceIn(0, maxX)
                        layout.topMargin = (startY + dy).toInt().coerceIn(0, maxY)
                        v.layoutParams = layout
                        floatX = layout.leftMargin
                        floatY = layout.topMargin
                    }
                    true
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (moved) {
                        // 松手后吸附到最近的左右边缘
                        val maxX = (parent.width - v.width - 12).coerceAtLeast(12)
                        layout.leftMargin = if (layout.leftMargin + v.width / 2 >= parent.width / 2) maxX else 12
                        v.layoutParams = layout
                        floatX = layout.leftMargin
                        floatY = layout.topMargin
                    } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                        openRoom()
                    }
                    true
                }

                else -> false
            }
        }
    }

    /**
     * The flag for a new task is needed because the start uses the application context. Single top
     * reuses the room screen if it is already on top.
     */
    private fun openRoom() {
        val ctx = appContext ?: return
        ctx.startActivity(Intent(ctx, VoiceRoomActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP))
    }

    private fun updateFloatText(current: VoiceRoomUiState) {
        val view = floatView ?: return
        updateFloatText(current, view.findViewById(R.id.vrFloatTitle), view.findViewById(R.id.vrFloatStatus))
    }

    private fun updateFloatText(current: VoiceRoomUiState, title: TextView?, status: TextView?) {
        title?.text = current.session.name.ifBlank { current.join.name }
        status?.text = statusText(current.elapsedSeconds)
        floatStatus = status
    }

    /**
     * Up to three seats are shown. Unused slots are hidden, and each shown slot gets the first
     * character of the name as a text label.
     */
    private fun updateFloatAvatars(seats: List<VoiceRoomMember>) {
        val view = floatView ?: return
        val container = view.findViewById<FrameLayout>(R.id.vrFloatAvatars)
        val slots = listOf(
            Triple(R.id.vrFloatAv1, R.id.vrFloatAv1Text, R.id.vrFloatAv1Image),
            Triple(R.id.vrFloatAv2, R.id.vrFloatAv2Text, R.id.vrFloatAv2Image),
            Triple(R.id.vrFloatAv3, R.id.vrFloatAv3Text, R.id.vrFloatAv3Image)
        )
        val shown = seats.take(3)
        slots.forEachIndexed { index, (slotId, textId, imageId) ->
            val avatar = view.findViewById<View>(slotId)
            val label = view.findViewById<TextView>(textId)
            val image = view.findViewById<ImageView>(imageId)
            val seat = shown.getOrNull(index)
            if (seat == null) {
                avatar.visibility = View.GONE
                return@forEachIndexed
            }
            avatar.visibility = View.VISIBLE
            label.text = seat.name.take(1)
            label.visibility = View.VISIBLE
            // The image is hidden only when the seat has neither an avatar nor a uid to load one
            // from.
            if (seat.avatar.isBlank() && seat.uid.isBlank()) {
                image.visibility = View.GONE
            } else {
                image.visibility = View.VISIBLE
                bindVoiceRoomAvatar(image, seat.uid, seat.avatar)
            }
        }
        val density = view.resources.displayMetrics.density
        // The container width grows with the avatar count. For example, three avatars at density 3
        // give 68 × 3 = 204 px.
        val widthDp = when (shown.size) {
            0 -> 0
            1 -> 32
            2 -> 50
            else -> 68
        }
        if (shown.isEmpty()) { container.visibility = View.GONE; return }
        container.visibility = View.VISIBLE
        val params = container.layoutParams
        params.width = (widthDp * density).toInt()
        container.layoutParams = params
    }

    /**
     * Negative values count as zero. For example, 3725 seconds gives h=1, m=2, s=5, shown as
     * 01:02:05.
     */
    internal fun statusText(seconds: Int): String {
        val safe = seconds.coerceAtLeast(0)
        val h = safe / 3600
        val m = (safe % 3600) / 60
        val s = safe % 60
        return "进行中 · %02d:%02d:%02d".format(h, m, s)
    }

    private fun watchForeground(context: Context) {
        // The callback is registered once per session. release unregisters it and clears the
        // field, so the next session registers a new one.
        if (foregroundCallback != null) return
        val app = context.applicationContext as? Application ?: return
        val callback = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumedActivity = activity
                // A resume with the counter at 0 still counts as one started activity. This covers
                // a callback registered after its activity had already started.
                startedActivities = max(startedActivities, 1)
                if (state != null) attachFloat(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (resumedActivity === activity) resumedActivity = null
                detachFloat(saveX = true)
            }

            override fun onActivityStarted(activity: Activity) {
                val prev = startedActivities
                startedActivities += 1
                // A start from 0 means the app came back to the foreground. The floating window is
                // then rebuilt and attached to this activity.
                if (prev == 0) resumedActivity = activity
                if (state != null && prev == 0) ensureFloat()
                // The attach is delayed by 200 ms. A pause or resume that lands in that window can
                // still detach or reattach the view, since attachFloat re-checks the activity.
                if (state != null && activity !is VoiceRoomActivity) {
                    scope.launch {
                        delay(200)
                        attachFloat(activity)
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // The counter is kept at 0 or above, so a stop without a matching start cannot
                // make it negative.
                startedActivities = max(0, startedActivities - 1)
                detachFloat(saveX = true)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        }
        app.registerActivityLifecycleCallbacks(callback)
        foregroundCallback = callback
    }

    /**
     * acceptingEvents is cleared first, so the Disconnected event caused by the disconnect below
     * does not trigger a reconnect. Because room is nulled before the disconnect runs, a
     * connectRoom still in flight sees that it was replaced and drops its connection.
     */
    internal fun release(notify: Boolean) {
        acceptingEvents = false
        timerJob?.cancel()
        eventJob?.cancel()
        membersJob?.cancel()
        speakingHoldJob?.cancel()
        speakingHoldJob = null
        heldSpeakingUid = null
        foregroundCallback?.let { (appContext?.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(it) }
        foregroundCallback = null
        startedActivities = 0
        abandonAudioFocus()
        releaseWakeLock()
        appContext?.let { VoiceRoomForegroundService.stop(it) }
        (appContext?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.mode = AudioManager.MODE_NORMAL
        val current = room
        room = null
        state = null
        floatStatus = null
        detachFloat(saveX = false)
        floatView = null
        floatWave = null
        floatX = -1
        floatY = -1
        resumedActivity = null
        // The disconnect runs in its own coroutine and any exception is swallowed, so teardown
        // does not wait on the network.
        if (current != null) scope.launch { disconnectRoom(current) }
        // Only release without notify clears endedMessage. end sets the message itself after
        // releasing.
        if (!notify) endedMessage = null
    }

    /**
     * The placeholder shows the join name, or a default name when it is blank. It has one online
     * member and one seat, both the placeholder host, until the first member fetch replaces it.
     */
    private fun placeholderSession(join: VoiceRoomJoinResult): VoiceRoomSession {
        val host = placeholderHost(join)
        return VoiceRoomSession(
            roomNo = join.roomNo,
            name = join.name.ifBlank { "语音房" },
            onlineCount = 1,
            host = host,
            seats = listOf(host),
            members = listOf(host),
            exists = false,
            detailLoading = true,
            detailError = join.canPublish.not()
        )
    }

    /**
     * A join duration from 1 to 86,400 seconds sets where the timer starts. Zero or anything
     * larger starts at 0.
     */
    private fun startedElapsedSeconds(join: VoiceRoomJoinResult): Int =
        if (join.durationSeconds in 1..86_400) join.durationSeconds.toInt() else 0

    /**
     * When this user joined as host, the placeholder host is this user. Otherwise it has a blank
     * uid and a generic name, so no real member matches it.
     */
    private fun placeholderHost(join: VoiceRoomJoinResult): VoiceRoomMember {
        val me = WKConfig.getInstance().uid ?: ""
        val isHostJoin = join.role == VoiceRoomMemberRole.HOST
        return VoiceRoomMember(
            uid = if (isHostJoin) me else "",
            name = if (isHostJoin) "我" else "房主",
            role = VoiceRoomMemberRole.HOST,
            muted = true,
            isMe = isHostJoin
        )
    }

    // ============== 连接 / 发布 ==============

    /**
     * 用已取到的 token 连接 LiveKit 房间，默认关闭麦克风。
     *
     * 连接成功后开始监听房间事件、刷新成员、启动计时与前台服务；
     * 失败时释放会话并记录结束提示。
     */
    private suspend fun connectRoom(context: Context, current: VoiceRoomUiState) {
        // created records the new room for the catch block, because room may already have been
        // replaced by the time an exception is thrown.
        var created: Room? = null
        try {
            val newRoom = LiveKit.create(context.applicationContext)
            created = newRoom
            // The new room is published before connecting, so release can find it and mark the
            // attempt as stale while the connection is still being made.
            VoiceRoomSessionHolder.room = newRoom

            newRoom.connect(current.join.livekitUrl, current.join.token)
            // 默认关闭麦克风
            newRoom.localParticipant.setMicrophoneEnabled(false)
            // Released while connecting (hung up, room ended): this connection is dropped and
            // nothing more starts.
            if (VoiceRoomSessionHolder.room !== newRoom) {
                newRoom.disconnect()
                return
            }
            VoiceRoomSessionHolder.acceptingEvents = true

            VoiceRoomSessionHolder.observe(newRoom)
            VoiceRoomSessionHolder.refreshMembers()
            VoiceRoomSessionHolder.startTimer()
            // 无状态时默认打开扬声器
            VoiceRoomSessionHolder.applySpeaker(VoiceRoomSessionHolder.state?.speakerOn ?: true)
            VoiceRoomSessionHolder.requestAudioFocus()
            // Connected: the room screen stops showing its loading state; no-op while state is null.
            VoiceRoomSessionHolder.state = VoiceRoomSessionHolder.state?.copy(connecting = false)
            VoiceRoomSessionHolder.ensureFloat()
            // The service starts with the mic off, which matches the mic being disabled right
            // after connect.
            VoiceRoomSessionHolder.startVoiceRoomFgs(false)
        } catch (error: Throwable) {
            // A connection that release has already dropped is no failure to report.
            if (created != null && VoiceRoomSessionHolder.room !== created) return
            VoiceRoomSessionHolder.release(notify = true)
            VoiceRoomSessionHolder.endedMessage = error.message ?: "连接失败"
        }
    }

    private suspend fun observeEvents(created: Room) {
        // Collection runs until observe or release cancels the job. Participant joins and leaves
        // trigger a member refresh. Track events update single mic states without a fetch.
        created.events.events.collect { event ->
            when (event) {
                is RoomEvent.ActiveSpeakersChanged -> VoiceRoomSessionHolder.applySpeakers(event.speakers)
                is RoomEvent.ParticipantConnected,
                is RoomEvent.ParticipantDisconnected,
                -> VoiceRoomSessionHolder.refreshMembers()
                is RoomEvent.TrackPublished ->
                    VoiceRoomSessionHolder.applyTrackMic(
                        event.participant.identity?.value,
                        event.publication,
                        !event.publication.muted,
                    )
                is RoomEvent.TrackUnpublished ->
                    VoiceRoomSessionHolder.applyTrackMic(
                        event.participant.identity?.value,
                        event.publication,
                        false,
                    )
                is RoomEvent.TrackMuted ->
                    VoiceRoomSessionHolder.applyTrackMic(
                        event.participant.identity?.value,
                        event.publication,
                        false,
                    )
                is RoomEvent.TrackUnmuted ->
                    VoiceRoomSessionHolder.applyTrackMic(
                        event.participant.identity?.value,
                        event.publication,
                        true,
                    )
                is RoomEvent.DataReceived ->
                    VoiceRoomSessionHolder.onData(event.topic, event.data)
                is RoomEvent.Disconnected -> {
                    // Only the first disconnect of a live session triggers a reconnect attempt.
                    if (VoiceRoomSessionHolder.acceptingEvents && VoiceRoomSessionHolder.state != null) {
                        VoiceRoomSessionHolder.acceptingEvents = false
                        VoiceRoomSessionHolder.reconnectOrEnd()
                    }
                }
                else -> Unit
            }
        }
    }

    /**
     * The room detail is checked first. If it cannot be loaded, the session ends, just as it does
     * for a closed room.
     */
    private suspend fun reconnectRoom(current: VoiceRoomUiState) {
        val detail = runCatching { repository.getRoom(current.join.roomNo) }.getOrNull()
        // status 2 means the room is closed on the server side
        if (detail == null || detail.status == 2) {
            end("\u623f\u95f4\u5df2\u7ed3\u675f")
            return
        }
        // A successful rejoin disconnects the old room only after room is nulled and
        // acceptingEvents cleared, so its Disconnected event is ignored. prepare then builds a
        // fresh state, carrying over the publish right, and connect opens the new room.
        runCatching { repository.joinRoom(current.join.roomNo, "") }.fold(
            onSuccess = { join ->
                val oldRoom = room
                room = null
                acceptingEvents = false
                if (oldRoom != null) {
                    runCatching { oldRoom.disconnect() }
                }
                prepare(join.copy(canPublish = join.canPublish || current.canPublish))
                val context = appContext ?: return
                connect(context)
            },
            onFailure = {
                end(it.message ?: "\u91cd\u8fde\u5931\u8d25")
            }
        )
    }

    /**
     * Each tick adds one to the stored seconds and writes the text straight into the floating
     * status view, so the view does not wait for a Compose update. With no state, only the
     * floating text changes.
     */
    private suspend fun runTimer() {
        while (coroutineContext.isActive) {
            delay(1000L)
            val next = (state?.elapsedSeconds ?: 0) + 1
            state = state?.copy(elapsedSeconds = next)
            floatStatus?.text = statusText(next)
        }
    }

    private suspend fun fetchMembers(roomNo: String) {
        val result = try {
            repository.getMembers(roomNo)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val context = appContext
            if (context != null && coroutineContext.isActive) {
                Toast.makeText(context, e.message ?: "\u6210\u5458\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // A fetch cancelled after its response arrived is not applied, so a newer refresh wins.
        if (coroutineContext.isActive) {
            applyMembers(result.members, result.allCount)
        }
    }

    private fun disconnectRoom(connected: Room) {
        runCatching { connected.disconnect() }
    }

    /**
     * A failed request changes nothing. On success, every existing mic-apply notice is replaced by
     * one local notice placed first, built from this user's member entry or, failing that, the
     * local uid.
     */
    private suspend fun requestMicApply(current: VoiceRoomUiState) {
        runCatching {
            VoiceRoomSessionHolder.repository.applyMic(
                current.join.roomNo
            )
        }.onSuccess {
            val latest = VoiceRoomSessionHolder.state ?: return@onSuccess
            val meMember = latest.session.members.firstOrNull { it.isMe }
            val notice = VoiceRoomNotice(
                id = "local_mic_apply",
                type = VoiceRoomNoticeType.MIC_APPLY,
                uid = meMember?.uid ?: WKConfig.getInstance().uid.orEmpty(),
                name = meMember?.name.orEmpty(),
                avatar = meMember?.avatar.orEmpty()
            )
            VoiceRoomSessionHolder.state = latest.copy(
                session = latest.session.copy(
                    notices = listOf(notice) + latest.session.notices.filter { it.type != VoiceRoomNoticeType.MIC_APPLY }
                )
            )
        }
    }

    /**
     * The new mic state is the opposite of the micOn snapshot taken when the toggle was tapped.
     * State, member entries and the service update only when the call did not throw.
     */
    private suspend fun toggleMicPublish(current: VoiceRoomUiState) {
        val enabled = !current.micOn
        val result = runCatching {
            VoiceRoomSessionHolder.room?.localParticipant?.setMicrophoneEnabled(enabled)
        }
        if (result.isSuccess) {
            VoiceRoomSessionHolder.state = VoiceRoomSessionHolder.state?.copy(micOn = enabled)
            // 本地开关操作过后，直接同步缓存 UI 状态
            WKConfig.getInstance().uid
                ?.takeIf { it.isNotBlank() }
                ?.let { VoiceRoomSessionHolder.setMemberMic(it, enabled) }
            VoiceRoomSessionHolder.startVoiceRoomFgs(enabled)
        }
    }

    // ============== 房主麦位管理 ==============

    /** 同意用户上麦，然后刷新成员列表。 */
    private suspend fun approveMicRequest(
        roomNo: String,
        uid: String,
    ) {
        runCatching { VoiceRoomSessionHolder.repository.approveMic(roomNo, uid) }
        // 无论成败都刷新一次成员列表
        VoiceRoomSessionHolder.refreshMembers()
    }

    /**
     * A failed reject is ignored, and the member list is refreshed either way.
     */
    private suspend fun rejectMicRequest(roomNo: String, uid: String) {
        runCatching { repository.rejectMic(roomNo, uid) }
        refreshMembers()
    }

    // A failed mute is ignored; the member list is refreshed either way.
    private suspend fun muteMemberRemote(
        roomNo: String,
        uid: String,
        muted: Boolean,
    ) {
        runCatching { VoiceRoomSessionHolder.repository.mute(roomNo, uid, muted) }
        VoiceRoomSessionHolder.refreshMembers()
    }

    // A failed kick is ignored; the member list is refreshed either way.
    private suspend fun kickMember(
        roomNo: String,
        uid: String,
    ) {
        runCatching { VoiceRoomSessionHolder.repository.kick(roomNo, uid) }
        VoiceRoomSessionHolder.refreshMembers()
    }

    /** 主动退出房间：先请求离开，成功后释放本地会话。 */
    private suspend fun hangUpRoom(roomNo: String) {
        val leaveError = runCatching { VoiceRoomSessionHolder.repository.leave(roomNo) }.exceptionOrNull()
        // The session is released only after the server confirms the leave. On failure it stays
        // live, and a toast shows the error.
        if (leaveError == null) {
            VoiceRoomSessionHolder.release(notify = false)
            VoiceRoomSessionHolder.leftRoom = true
        } else {
            // 离开失败时提示错误信息
            VoiceRoomSessionHolder.appContext?.let {
                Toast.makeText(it, leaveError.message ?: "离开失败", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
