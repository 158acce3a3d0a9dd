package com.chat.uikit.voiceroom.compose

import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomJoinViewModel

/**
 * Voice room join form: numeric room number plus optional password.
 *
 * Layout (top → bottom):
 * 1. Top bar and hero via [VoiceRoomFormScaffold].
 * 2. Form section — room number + optional password.
 * 3. Primary button (rendered by the scaffold).
 *
 * Room-number input strips non-digits and clamps to 12; password is
 * clamped to 20.
 *
 * Submit forwards to [VoiceRoomJoinViewModel.submit]. Room-number
 * errors surface inline beneath the room-number row; other messages
 * are shown as a toast. A pending room number from the ViewModel is
 * observed in [LaunchedEffect] to call [onEnterRoom] once.
 */
@Composable
fun VoiceRoomJoinScreen(
    viewModel: VoiceRoomJoinViewModel,
    onBack: () -> Unit,
    onEnterRoom: (String) -> Unit,
) {
    val context = LocalContext.current

    // Single-shot Toast. The message is consumed afterwards so it
    // doesn't repeat on recomposition.
    val toastMessage = viewModel.toastMessage
    LaunchedEffect(toastMessage) {
        // Clearing the message changes the key to null. The relaunched effect then stops here, and
        // the toast does not show again until a new message is set.
        val msg = viewModel.toastMessage ?: return@LaunchedEffect
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        viewModel.consumeToast()
    }

    // Navigation side effect: consume the pending room number first,
    // then hand it to onEnterRoom.
    val pendingEnterRoomNo = viewModel.pendingEnterRoomNo
    LaunchedEffect(pendingEnterRoomNo) {
        // Read the current value instead of the key, then clear it before navigating. Clearing
        // changes the key to null, so the relaunched effect returns early and onEnterRoom runs
        // once per pending room number.
        val roomNo = viewModel.pendingEnterRoomNo ?: return@LaunchedEffect
        viewModel.consumePendingEnter()
        onEnterRoom(roomNo)
    }

    val joinTitle = stringResource(R.string.voice_room_join)
    val heroSubtitle = stringResource(R.string.voice_room_join_page_subtitle)
    val primaryLabel = stringResource(R.string.voice_room_join)

    VoiceRoomFormScaffold(
        title = joinTitle,
        subtitle = heroSubtitle,
        buttonText = primaryLabel,
        onBack = onBack,
        onSubmit = remember(viewModel) { { viewModel.submit() } },
    ) {
        // ── Form section ─────────────────────────────────────────
        VoiceRoomFormCard {
            VoiceRoomFieldLabel(
                text = stringResource(R.string.voice_room_no_label),
                trailingContent = {
                    // Paste shortcut: reads the first clipboard item and
                    // forwards its text to the ViewModel.
                    val pasteLabel = stringResource(R.string.voice_room_paste)
                    val onPasteRoomNo = remember(context, viewModel) {
                        {
                            // The clipboard is looked up on each click, so the remembered lambda
                            // only needs context and viewModel as keys.
                            val clipboard = context.getSystemService(
                                Context.CLIPBOARD_SERVICE
                            ) as ClipboardManager
                            // With no clip on the clipboard, pasteRoomNo receives an empty string.
                            // coerceToText turns non-text items, such as URIs, into text before
                            // they reach the ViewModel.
                            val text = clipboard.primaryClip?.getItemAt(0)
                                ?.coerceToText(context)
                                ?.toString()
                                .orEmpty()
                            viewModel.pasteRoomNo(text)
                            Unit
                        }
                    }
                    VoiceRoomPasteAction(
                        onClick = onPasteRoomNo,
                        label = pasteLabel,
                    )
                },
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Non-digits are dropped before the length cap. For example, "12-34 ab" becomes
            // "1234", and a 15-digit paste keeps its first 12 digits.
            VoiceRoomInputRow(
                value = viewModel.form.roomNo,
                onValueChange = remember(viewModel) {
                    { raw: String ->
                        viewModel.form = viewModel.form.copy(roomNo = raw.filter { it.isDigit() }.take(12))
                    }
                },
                placeholder = stringResource(R.string.voice_room_no_placeholder),
                leading = {
                    Icon(imageVector = Icons.Outlined.Home, contentDescription = null)
                },
                keyboardType = KeyboardType.Number,
            )
            // The spacer is inside the null check, so no gap is left below the input when there is
            // no error.
            viewModel.roomNoError?.let {
                Spacer(modifier = Modifier.height(6.dp))
                Text(text = it, color = vrAccent, fontSize = 12.sp)
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        VoiceRoomFormCard {
            VoiceRoomFieldLabel(
                text = stringResource(R.string.voice_room_password_optional_label),
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Input is cut to 20 characters, so a longer paste is silently shortened rather than
            // rejected.
            VoiceRoomInputRow(
                value = viewModel.form.password,
                onValueChange = remember(viewModel) {
                    { raw: String ->
                        viewModel.form = viewModel.form.copy(password = raw.take(20))
                    }
                },
                placeholder = stringResource(R.string.voice_room_join_password_placeholder),
                leading = {
                    Icon(imageVector = Icons.Outlined.Lock, contentDescription = null)
                },
                trailing = {
                    VoiceRoomPasswordToggle(
                        visible = viewModel.passwordVisible,
                        onToggle = remember(viewModel) { { viewModel.passwordVisible = !viewModel.passwordVisible } },
                    )
                },
                keyboardType = KeyboardType.Password,
                isPassword = true,
                passwordVisible = viewModel.passwordVisible,
            )
        }
    }
}
