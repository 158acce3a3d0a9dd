/*
 * Draws the action buttons for one voice-room member. An unmute icon appears only when the member
 * is muted and is not the current user. The round kick button always follows it. Each tap passes
 * the member given at construction to the view model's onUnmuteMember or onKickMember. The row
 * keeps no state of its own.
 */
package com.chat.uikit.voiceroom.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.chat.uikit.voiceroom.model.VoiceRoomMember
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomViewModel

/**
 * Light red fill for the kick circle, paired with KickRed for its icon.
 */
private val KickBg = Color(0xFFFFECEC)
private val KickRed = Color(0xFFFF4D4F)

/** 成员行操作：解除静音、移出成员 */
class MemberRow(
    private val member: VoiceRoomMember,
    private val viewModel: VoiceRoomViewModel,
) {
    @Composable
    operator fun invoke() {
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The current user is never offered an unmute here; for example, muted=true and
            // isMe=true shows only the kick button.
            if (member.muted && !member.isMe) {
                Icon(
                    imageVector = Icons.Filled.MicOff,
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .clickable { viewModel.onUnmuteMember(member) },
                    tint = vrSubtitle,
                )
                // The gap is added only with the unmute icon, so the kick button sits at the row's
                // start otherwise.
                Spacer(Modifier.width(12.dp))
            }
            // Clipping before background and clickable keeps both the fill and the tap area
            // circular. The 36dp circle gives the 18dp icon a larger touch target.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(KickBg)
                    .clickable { viewModel.onKickMember(member) },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.PersonRemove,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = KickRed,
                )
            }
        }
    }
}
