package com.chat.uikit.voiceroom.compose

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import com.chat.uikit.voiceroom.model.VoiceRoomMember
import com.chat.uikit.voiceroom.model.VoiceRoomMemberRole
import com.chat.uikit.voiceroom.model.VoiceRoomMicApply
import com.chat.uikit.voiceroom.model.VoiceRoomNoticeType
import com.chat.uikit.voiceroom.model.VoiceRoomSession
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomViewModel
import kotlinx.coroutines.launch

/**
 * 语音房页面：麦位、提示（说话中 / 上麦申请）、底部操作栏、成员面板与分享面板。
 * 返回只关闭页面，房间继续运行（悬浮窗显示）；挂断才离开房间。
 */
@Composable
fun VoiceRoomScreen(
    viewModel: VoiceRoomViewModel,
    onBack: () -> Unit,
    onHangUp: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    LaunchedEffect(viewModel.toastMessage) {
        val msg = viewModel.toastMessage ?: return@LaunchedEffect
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        viewModel.consumeToast()
    }
    // 房间结束（被移出、房主关闭、连接失败）时提示原因，页面随后关闭
    val endedMessage = viewModel.endedMessage
    LaunchedEffect(endedMessage) {
        if (endedMessage != null) Toast.makeText(context, endedMessage, Toast.LENGTH_LONG).show()
    }
    val session = viewModel.session

    Box(modifier = Modifier.fillMaxSize().background(VrPageBg)) {
        Column(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.voice_room_back), tint = vrTitle)
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(session?.name.orEmpty(), color = vrTitle, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    if (session != null) {
                        Text(stringResource(R.string.voice_room_header_info, session.roomNo, session.onlineCount), color = vrSubtitle, fontSize = 12.sp)
                    }
                }
                Text(viewModel.formatElapsed(), color = vrSubtitle, fontSize = 13.sp, modifier = Modifier.padding(end = 12.dp))
            }
            if (viewModel.loading || session == null) {
                Box(modifier = Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.voice_room_connecting), color = vrSubtitle)
                }
            } else {
                Text(
                    stringResource(R.string.voice_room_host_label, session.host.name),
                    color = vrSubtitle,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 16.dp)
                )
                Spacer(Modifier.height(12.dp))
                Seats(session, onInviteSeat = viewModel::onInviteSeat)
                Spacer(Modifier.height(12.dp))
                VoiceRoomNoticeStack(
                    notices = session.notices,
                    isHost = viewModel.isHost,
                    modifier = Modifier.padding(horizontal = 12.dp),
                    onRejectMicApply = viewModel::onRejectMicApply,
                    onAgreeMicApply = viewModel::onAgreeMicApply,
                )
                Spacer(Modifier.weight(1f))
                if (viewModel.muteTipVisible) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(Color(0xFFFFF1EA))
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(stringResource(R.string.voice_room_mute_tip), color = vrTitle, fontSize = 13.sp, modifier = Modifier.weight(1f))
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = stringResource(R.string.voice_room_mute_tip_close),
                            tint = vrSubtitle,
                            modifier = Modifier.size(18.dp).clickable { scope.launch { dismissMuteTipAfterDelay(viewModel) } }
                        )
                    }
                }
                BottomBar(viewModel, session, onHangUp)
            }
        }
        if (session != null && viewModel.showMembersSheet) MembersPanel(viewModel)
        if (session != null && viewModel.showShareSheet) {
            VoiceRoomShareSheet(
                roomNo = session.roomNo,
                roomName = session.name,
                hostName = session.host.name,
                visibility = VoiceRoomSessionHolder.state?.join?.visibility ?: 1,
                onDismiss = viewModel::closeShare,
            )
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Seats(session: VoiceRoomSession, onInviteSeat: () -> Unit) {
    val speaking = session.notices.filter { it.type == VoiceRoomNoticeType.SPEAKING }.map { it.uid }.toSet()
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        session.seats.forEach { seat ->
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.width(64.dp)) {
                Box(
                    modifier = if (seat.uid in speaking) Modifier.border(2.dp, vrAccent, CircleShape).padding(2.dp) else Modifier.padding(2.dp)
                ) {
                    VoiceRoomAvatar(url = seat.avatar, name = seat.name, size = 52.dp, uid = seat.uid, circle = true)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        if (seat.micOn) Icons.Filled.Mic else Icons.Filled.MicOff,
                        contentDescription = stringResource(if (seat.micOn) R.string.voice_room_seat_mic_on else R.string.voice_room_seat_mic_off, seat.name),
                        tint = if (seat.micOn) vrAccent else vrSubtitle,
                        modifier = Modifier.size(14.dp)
                    )
                    Text(seat.name, color = vrTitle, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        Box(
            modifier = Modifier
                .padding(top = 2.dp)
                .size(52.dp)
                .clip(CircleShape)
                .background(VrFieldBg)
                .clickable(onClick = onInviteSeat),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.voice_room_invite_seat), tint = vrSubtitle)
        }
    }
}

@Composable
private fun BottomBar(viewModel: VoiceRoomViewModel, session: VoiceRoomSession, onHangUp: () -> Unit) {
    val micLabel = when {
        !viewModel.canPublish -> R.string.voice_room_apply_mic
        viewModel.micOn -> R.string.voice_room_mic_on
        else -> R.string.voice_room_mic_off
    }
    Column(modifier = Modifier.fillMaxWidth().background(Color.White).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BarButton(stringResource(micLabel), Modifier.weight(1f), highlighted = viewModel.micOn) { viewModel.toggleMic() }
            BarButton(
                stringResource(if (viewModel.speakerOn) R.string.voice_room_speaker_on else R.string.voice_room_speaker_off),
                Modifier.weight(1f)
            ) { viewModel.toggleSpeaker() }
            if (viewModel.isHost) {
                BarButton(
                    stringResource(if (viewModel.isHostMuteAllActive) R.string.voice_room_unmute_all else R.string.voice_room_mute_all),
                    Modifier.weight(1f)
                ) { viewModel.muteAll() }
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            BarButton(stringResource(R.string.voice_room_members_button, session.onlineCount), Modifier.weight(1f)) { viewModel.openMembers() }
            BarButton(stringResource(R.string.voice_room_share_invite), Modifier.weight(1f)) { viewModel.onInvite() }
            BarButton(stringResource(R.string.voice_room_hang_up), Modifier.weight(1f), danger = true, onClick = onHangUp)
        }
    }
}

@Composable
private fun BarButton(text: String, modifier: Modifier, highlighted: Boolean = false, danger: Boolean = false, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .height(40.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(
                when {
                    danger -> Color(0xFFFF4D4F)
                    highlighted -> vrAccent
                    else -> VrFieldBg
                }
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = if (danger || highlighted) Color.White else vrTitle, fontSize = 13.sp, maxLines = 1)
    }
}

/** 成员面板：搜索、分组标签，房主可处理上麦申请、禁言、解除禁言、移出。 */
@Composable
private fun MembersPanel(viewModel: VoiceRoomViewModel) {
    val session = viewModel.session ?: return
    Column(modifier = Modifier.fillMaxSize().background(Color.White).statusBarsPadding().navigationBarsPadding()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                stringResource(R.string.voice_room_members_title, session.onlineCount),
                modifier = Modifier.weight(1f),
                color = vrTitle,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold
            )
            Icon(
                Icons.Filled.Close,
                contentDescription = stringResource(R.string.voice_room_members_close),
                tint = vrSubtitle,
                modifier = Modifier.clickable { viewModel.closeMembers() }
            )
        }
        Box(modifier = Modifier.padding(horizontal = 16.dp)) {
            VoiceRoomInputRow(
                value = viewModel.membersQuery,
                onValueChange = { viewModel.membersQuery = it },
                placeholder = stringResource(R.string.voice_room_members_search),
            )
        }
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
            MembersTabLabel(stringResource(R.string.voice_room_members_tab_all), viewModel.membersTab == VoiceRoomViewModel.MembersTab.ALL) {
                viewModel.membersTab = VoiceRoomViewModel.MembersTab.ALL
            }
            MembersTabLabel(
                stringResource(R.string.voice_room_members_tab_requests, session.micApplyCount),
                viewModel.membersTab == VoiceRoomViewModel.MembersTab.MIC_APPLY
            ) { viewModel.membersTab = VoiceRoomViewModel.MembersTab.MIC_APPLY }
            MembersTabLabel(stringResource(R.string.voice_room_members_tab_others), viewModel.membersTab == VoiceRoomViewModel.MembersTab.OTHER) {
                viewModel.membersTab = VoiceRoomViewModel.MembersTab.OTHER
            }
        }
        val guests = viewModel.guestMembers()
        val applies = viewModel.micApplyMembers()
        val others = viewModel.otherMembers()
        val formatter: (Int) -> String = if (viewModel.membersTab == VoiceRoomViewModel.MembersTab.ALL) {
            ApplyElapsedFormatter1(viewModel)
        } else {
            ApplyElapsedFormatter2(viewModel)
        }
        val guestLabel = stringResource(R.string.voice_room_members_section_guests)
        val applyLabel = stringResource(R.string.voice_room_members_section_requests)
        val otherLabel = stringResource(R.string.voice_room_members_section_others)
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            memberSection(guestLabel, guests) { MemberLine(it, viewModel) }
            if (applies.isNotEmpty()) {
                item(key = "header_applies") { SectionHeader(applyLabel) }
                val keyAt = ItemKeyAt({ "apply_" + (it as VoiceRoomMicApply).uid }, applies)
                items(applies.size, key = { keyAt(it) ?: it }, contentType = ItemContentTypeAt(ContentTypeNull, applies)) { index ->
                    ApplyLine(applies[index], viewModel.isHost, formatter, viewModel)
                }
            }
            memberSection(otherLabel, others) { MemberLine(it, viewModel) }
        }
    }
}

private fun LazyListScope.memberSection(title: String, members: List<VoiceRoomMember>, row: @Composable (VoiceRoomMember) -> Unit) {
    if (members.isEmpty()) return
    item(key = "header_$title") { SectionHeader(title) }
    val keyAt = ItemKeyAt({ (it as VoiceRoomMember).uid }, members)
    items(members.size, key = { keyAt(it) ?: it }, contentType = ItemContentTypeAt(ContentTypeNull, members)) { index ->
        row(members[index])
    }
}

@Composable
private fun MembersTabLabel(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text,
        color = if (selected) vrAccent else vrSubtitle,
        fontSize = 14.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        modifier = Modifier.clickable(onClick = onClick)
    )
}

@Composable
private fun SectionHeader(title: String) {
    Text(title, color = vrSubtitle, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp))
}

@Composable
private fun MemberLine(member: VoiceRoomMember, viewModel: VoiceRoomViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().testTag("vr_member_${member.uid}").padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        VoiceRoomAvatar(url = member.avatar, name = member.name, size = 40.dp, uid = member.uid, circle = true)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                if (member.isMe) stringResource(R.string.voice_room_member_me, member.name) else member.name,
                color = vrTitle,
                fontSize = 15.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                stringResource(
                    when {
                        member.role == VoiceRoomMemberRole.HOST -> R.string.voice_room_role_host
                        member.muted -> R.string.voice_room_role_muted
                        member.canPublish -> R.string.voice_room_role_guest
                        else -> R.string.voice_room_role_audience
                    }
                ),
                color = vrSubtitle,
                fontSize = 12.sp
            )
        }
        // 房主对其他成员：可发言的可禁言；禁言中的可解除；都可移出
        if (viewModel.isHost && !member.isMe && member.role != VoiceRoomMemberRole.HOST) {
            if (member.canPublish && !member.muted) {
                Icon(
                    Icons.Filled.Mic,
                    contentDescription = stringResource(R.string.voice_room_mute_member, member.name),
                    tint = vrAccent,
                    modifier = Modifier.size(20.dp).clickable { viewModel.onMuteGuest(member) }
                )
                Spacer(Modifier.width(12.dp))
            }
            MemberRow(member, viewModel)()
        }
    }
}

@Composable
private fun ApplyLine(apply: VoiceRoomMicApply, isHost: Boolean, formatter: (Int) -> String, viewModel: VoiceRoomViewModel) {
    Row(
        modifier = Modifier.fillMaxWidth().testTag("vr_apply_${apply.uid}").padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        VoiceRoomAvatar(url = apply.avatar, name = apply.name, size = 40.dp, uid = apply.uid, circle = true)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(apply.name, color = vrTitle, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(stringResource(R.string.voice_room_apply_waiting, formatter(apply.applyElapsedSeconds)), color = vrSubtitle, fontSize = 12.sp)
        }
        if (isHost) {
            BarButton(stringResource(R.string.voice_room_notice_reject), Modifier.width(64.dp)) { viewModel.onRejectMicApply(apply) }
            Spacer(Modifier.width(8.dp))
            BarButton(stringResource(R.string.voice_room_notice_agree), Modifier.width(64.dp), highlighted = true) { viewModel.onAgreeMicApply(apply) }
        }
    }
}
