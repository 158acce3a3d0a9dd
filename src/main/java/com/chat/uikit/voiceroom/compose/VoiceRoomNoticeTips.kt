/*
 * Renders a vertical stack of voice-room notice cards, in list order: at most one mic-application
 * card and one card for each speaking notice. VoiceRoomNoticeStack walks the list and sends each
 * notice to MicApplyTip or SpeakingTip by its type. The mic-application card shows reject and
 * agree buttons to the host and a status line to everyone else, and hands the shown notice back
 * through the caller's callbacks. SpeakingTip includes SpeakingWaveBars, which draws four bars on
 * a Canvas from a single looping phase value. Several surfaces carry a no-op click handler with no
 * indication, so taps are consumed there without a ripple.
 */
package com.chat.uikit.voiceroom.compose

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.voiceroom.model.VoiceRoomNotice
import com.chat.uikit.voiceroom.model.VoiceRoomNoticeType
import kotlin.math.sin

private val NoticeStatusBlue = Color(0xFF4D5B83)
private val NoticeMsgBlue = Color(0xFF5B8DEF)
private val NoticeWaveOrange = Color(0xFFFF7A3D)

/**
 * Fills for the host's reject and agree buttons; the agree fill has the same value as the wave bar
 * color.
 */
private val RejectBg = Color(0xFFF0F0F0)
private val AgreeBg = Color(0xFFFF7A3D)

/**
 * Callbacks default to no-ops and receive the exact notice object that was rendered, not a copy
 * looked up later.
 */
@Composable
fun VoiceRoomNoticeStack(
    notices: List<VoiceRoomNotice>,
    isHost: Boolean,
    modifier: Modifier = Modifier,
    onRejectMicApply: (VoiceRoomNotice) -> Unit = {},
    onAgreeMicApply: (VoiceRoomNotice) -> Unit = {},
) {
    // An empty list emits no layout at all, so callers can pass the list without checking it
    // first.
    if (notices.isEmpty()) return

    // The source is remembered so it stays the same across recompositions; with indication null
    // and an empty onClick, the full-width column consumes taps without visual feedback.
    val noTouch = remember { MutableInteractionSource() }
    val blockModifier = modifier
        .fillMaxWidth()
        .clickable(
            interactionSource = noTouch,
            indication = null,
            onClick = {},
        )

    Column(
        modifier = blockModifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the first mic application in the list is shown.
        var shownMicApply = false
        // Cards appear in list order, 10dp apart; for example [SPEAKING A, MIC_APPLY B, MIC_APPLY
        // C, SPEAKING D] renders A, B, D, and C is skipped.
        for (notice in notices) {
            when (notice.type) {
                VoiceRoomNoticeType.MIC_APPLY -> {
                    if (!shownMicApply) {
                        shownMicApply = true
                        // The reject and agree lambdas capture this loop's notice, so each button
                        // reports the application it belongs to.
                        MicApplyTip(
                            notice = notice,
                            isHost = isHost,
                            onReject = { onRejectMicApply(notice) },
                            onAgree = { onAgreeMicApply(notice) },
                        )
                    }
                }
                VoiceRoomNoticeType.SPEAKING -> SpeakingTip(notice)
            }
        }
    }
}

/**
 * Full-width card showing the applicant's avatar, name and a fixed request message, followed by
 * either the host's two actions or a status line.
 */
@Composable
private fun MicApplyTip(
    notice: VoiceRoomNotice,
    isHost: Boolean,
    onReject: () -> Unit,
    onAgree: () -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    val noTouch = remember { MutableInteractionSource() }
    // Modifier order matters: the outer padding and orangeSoftGlow come before clip, so they are
    // not cut by the 18dp shape, and the inner padding comes after background, so the white fill
    // covers it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 6.dp)
            .orangeSoftGlow(18.dp)
            .clip(shape)
            .background(Color.White)
            .clickable(
                interactionSource = noTouch,
                indication = null,
                onClick = {},
            )
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        VoiceRoomAvatar(
            url = notice.avatar,
            name = notice.name,
            size = 44.dp,
            uid = notice.uid,
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The weight lets this column take only the width left after the avatar and the trailing
        // buttons or status, so a long name ellipsizes instead of pushing them off the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = notice.name,
                color = vrTitle,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(
                text = stringResource(R.string.voice_room_notice_mic_apply_msg),
                color = NoticeMsgBlue,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(modifier = Modifier.width(8.dp))
        // Only the host gets actionable buttons; other viewers see read-only text.
        if (isHost) {
            MicApplyActionButton(
                text = stringResource(R.string.voice_room_notice_reject),
                background = RejectBg,
                textColor = vrTitle,
                onClick = onReject,
            )
            Spacer(modifier = Modifier.width(8.dp))
            MicApplyActionButton(
                text = stringResource(R.string.voice_room_notice_agree),
                background = AgreeBg,
                textColor = Color.White,
                onClick = onAgree,
            )
        } else {
            // A null statusText falls back to the localized waiting message, so non-hosts always
            // see some status.
            val statusText = notice.statusText
                ?: stringResource(R.string.voice_room_notice_mic_apply_waiting)
            Text(
                text = statusText,
                color = NoticeStatusBlue,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Pill-shaped button sized to its text plus 14dp by 7dp padding; the clip comes before clickable,
 * so the tap area follows the rounded shape.
 */
@Composable
private fun MicApplyActionButton(
    text: String,
    background: Color,
    textColor: Color,
    onClick: () -> Unit,
) {
    val noTouch = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(background)
            .clickable(
                interactionSource = noTouch,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 14.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * Compact speaking card: a 28dp circular avatar, animated wave bars, the speaker's name and a
 * fixed speaking label.
 */
@Composable
private fun SpeakingTip(notice: VoiceRoomNotice) {
    val shape = RoundedCornerShape(24.dp)
    val noTouch = remember { MutableInteractionSource() }
    // Same modifier order as the mic-application card, but with a 24dp radius and no fillMaxWidth
    // of its own.
    Row(
        modifier = Modifier
            .padding(horizontal = 4.dp, vertical = 6.dp)
            .orangeSoftGlow(24.dp)
            .clip(shape)
            .background(Color.White)
            .clickable(
                interactionSource = noTouch,
                indication = null,
                onClick = {},
            )
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        VoiceRoomAvatar(
            url = notice.avatar,
            name = notice.name,
            size = 28.dp,
            uid = notice.uid,
            circle = true,
        )
        Spacer(modifier = Modifier.width(8.dp))
        SpeakingWaveBars()
        Spacer(modifier = Modifier.width(8.dp))
        // The weighted name takes the leftover width and ellipsizes, so the speaking label on the
        // right stays visible.
        Text(
            text = notice.name,
            modifier = Modifier.weight(1f),
            color = NoticeStatusBlue,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(
            text = stringResource(R.string.voice_room_notice_speaking),
            color = NoticeStatusBlue,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
private fun SpeakingWaveBars() {
    val transition = rememberInfiniteTransition(label = "speak_wave")
    // The phase runs linearly from 0 to 2π every 900ms; because sin has period 2π, restarting at 0
    // shows no jump.
    val phase by transition.animateFloat(
        initialValue = 0f,
        targetValue = (Math.PI * 2).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 900, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "wave_phase",
    )
    Canvas(
        modifier = Modifier.size(width = 18.dp, height = 14.dp),
    ) {
        val barCount = 4
        // Four bars each get a slot of width/4 made of one gap plus one bar; at density 1 an 18px
        // width gives gap 2.25px and bar 2.025px.
        val gap = size.width / (barCount * 2f)
        val barWidth = gap * 0.9f
        for (i in 0 until barCount) {
            // Bar height oscillates between 35% and 100% of the canvas height.
            val wave = (sin(phase + i * 0.9f) + 1f) / 2f
            // On a 14px canvas, wave 0 gives h = 4.9 and wave 1 gives h = 14.
            val h = size.height * (0.35f + wave * 0.65f)
            // The first bar starts half a gap in; the last (i = 3) starts at 1.125 + 3 × 4.275 =
            // 13.95 and ends near 15.98, inside the 18px width.
            val x = gap * 0.5f + i * (barWidth + gap)
            drawRoundRect(
                color = NoticeWaveOrange,
                topLeft = Offset(x, (size.height - h) / 2f),
                size = Size(barWidth, h),
                cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f),
            )
        }
    }
}
