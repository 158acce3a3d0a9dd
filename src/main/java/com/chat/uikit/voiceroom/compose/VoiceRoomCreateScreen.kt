/*
 * Draws the voice room creation form and binds every field directly to VoiceRoomCreateViewModel
 * state, replacing the form with a copy on each edit. The submit button only calls
 * viewModel.submit(). Its results come back as one-shot fields on the view model: toastMessage and
 * pendingEnterRoomNo. Two effects act on each of these and then clear it through the matching
 * consume call. The password and confirm cards are shown only while form.visibility equals 2.
 */
package com.chat.uikit.voiceroom.compose

import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R
import com.chat.uikit.voiceroom.model.CreateRoomForm
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomCreateViewModel

@Composable
fun VoiceRoomCreateScreen(
    viewModel: VoiceRoomCreateViewModel,
    onBack: () -> Unit,
    onEnterRoom: (roomNo: String, roomName: String) -> Unit,
) {
    val ctx = LocalContext.current
    // The effect restarts whenever toastMessage changes. A null value returns at once, so clearing
    // the message does not show anything.
    LaunchedEffect(viewModel.toastMessage) {
        val msg = viewModel.toastMessage ?: return@LaunchedEffect
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        // Clearing after showing sets the key back to null. A later message, even one with the
        // same text, then changes the key again and shows once more.
        viewModel.consumeToast()
    }
    // This effect is keyed on the room number only. The room name is read when the number becomes
    // non-null, not tracked on its own.
    LaunchedEffect(viewModel.pendingEnterRoomNo) {
        val roomNo = viewModel.pendingEnterRoomNo ?: return@LaunchedEffect
        val roomName = viewModel.pendingEnterRoomName
        // The name is taken before consuming, and the pending entry is cleared before onEnterRoom
        // runs. The caller may leave this screen in that callback, so the state is already reset
        // by then.
        viewModel.consumePendingEnter()
        onEnterRoom(roomNo, roomName)
    }
    VoiceRoomFormScaffold(
        title = stringResource(R.string.voice_room_create),
        subtitle = stringResource(R.string.voice_room_create_page_subtitle),
        buttonText = stringResource(R.string.voice_room_create),
        onBack = onBack,
        onSubmit = { viewModel.submit() },
    ) {
        VoiceRoomFormCard {
            VoiceRoomFieldLabel(stringResource(R.string.voice_room_name_label))
            Spacer(Modifier.height(10.dp))
            // Input is cut to 20 characters with take(20). Pasting 25 characters keeps only the
            // first 20.
            VoiceRoomInputRow(
                value = viewModel.form.name,
                onValueChange = { viewModel.form = viewModel.form.copy(name = it.take(20)) },
                placeholder = stringResource(R.string.voice_room_name_placeholder),
            ) {
                // This counter shows the current length against the 20 limit, for example "7/20".
                // It can never read above 20 because of the cut in onValueChange.
                Text(
                    "${viewModel.form.name.length}/20",
                    color = vrSubtitle,
                    fontSize = 12.sp,
                )
            }
            // The spacer and message are added only while nameError is non-null. Otherwise the
            // card keeps its shorter height.
            viewModel.nameError?.let { err ->
                Spacer(Modifier.height(6.dp))
                Text(err, color = vrAccent, fontSize = 12.sp)
            }
        }
        Spacer(Modifier.height(12.dp))
        VoiceRoomFormCard {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.voice_room_visibility),
                    modifier = Modifier.weight(1f),
                    color = vrTitle,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The toggle goes through onVisibilityChange instead of copying the form here. Any
                // side effects of switching are left to the view model.
                VoiceRoomVisibilityToggle(
                    visibility = viewModel.form.visibility,
                    onChange = { viewModel.onVisibilityChange(it) },
                    publicText = stringResource(R.string.voice_room_public),
                    privateText = stringResource(R.string.voice_room_private),
                )
            }
        }
        // When visibility is not 2, both password cards are dropped from composition. Their typed
        // values stay in the form, because nothing here clears them.
        if (viewModel.form.visibility == 2) {
            Spacer(Modifier.height(12.dp))
            VoiceRoomFormCard {
                VoiceRoomFieldLabel(stringResource(R.string.voice_room_password_optional_label))
                Spacer(Modifier.height(10.dp))
                // The password is cut to 20 characters like the name. Whether it is masked depends
                // on passwordVisible, which is stored apart from confirmPasswordVisible.
                VoiceRoomInputRow(
                    value = viewModel.form.password,
                    onValueChange = { viewModel.form = viewModel.form.copy(password = it.take(20)) },
                    placeholder = stringResource(R.string.voice_room_create_password_placeholder),
                    leading = {
                        Icon(Icons.Outlined.Lock, contentDescription = null, tint = vrSubtitle)
                    },
                    keyboardType = KeyboardType.Password,
                    isPassword = true,
                    passwordVisible = viewModel.passwordVisible,
                    trailing = {
                        VoiceRoomPasswordToggle(
                            visible = viewModel.passwordVisible,
                            onToggle = { viewModel.passwordVisible = !viewModel.passwordVisible },
                        )
                    },
                )
            }
            Spacer(Modifier.height(12.dp))
            VoiceRoomFormCard {
                VoiceRoomFieldLabel(stringResource(R.string.voice_room_password_confirm))
                Spacer(Modifier.height(10.dp))
                // The confirm field has its own visibility flag. Showing one field leaves the
                // other masked.
                VoiceRoomInputRow(
                    value = viewModel.form.confirmPassword,
                    onValueChange = { viewModel.form = viewModel.form.copy(confirmPassword = it.take(20)) },
                    placeholder = stringResource(R.string.voice_room_confirm_password_placeholder),
                    leading = {
                        Icon(Icons.Outlined.Lock, contentDescription = null, tint = vrSubtitle)
                    },
                    keyboardType = KeyboardType.Password,
                    isPassword = true,
                    passwordVisible = viewModel.confirmPasswordVisible,
                    trailing = {
                        VoiceRoomPasswordToggle(
                            visible = viewModel.confirmPasswordVisible,
                            onToggle = { viewModel.confirmPasswordVisible = !viewModel.confirmPasswordVisible },
                        )
                    },
                )
                // passwordError is shown only under the confirm card, since it appears after both
                // passwords are entered.
                viewModel.passwordError?.let { err ->
                    Spacer(Modifier.height(6.dp))
                    Text(err, color = vrAccent, fontSize = 12.sp)
                }
            }
        }
    }
}
