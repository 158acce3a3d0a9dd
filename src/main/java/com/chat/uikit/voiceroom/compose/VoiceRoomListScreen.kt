/*
 * Voice room list page. It reloads rooms on every resume, renders the view model's loading flag
 * and room list, and sends room taps to the view model. Results come back as one-shot fields on
 * the view model: a toast text, a room to enter and a room number awaiting a password. Each is
 * handled here by an effect or dialog and then passed to the matching consume call. Create and
 * join buttons go straight to the caller's callbacks.
 */
package com.chat.uikit.voiceroom.compose

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.chat.uikit.R
import com.chat.uikit.voiceroom.model.VoiceRoomItem
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomListViewModel

/** 语音房列表：公开房间、创建、按房号加入；带密码的房间先输入密码。 */
@Composable
fun VoiceRoomListScreen(
    viewModel: VoiceRoomListViewModel,
    onBack: () -> Unit,
    onCreateRoom: () -> Unit,
    onJoinRoom: (String?) -> Unit,
    onRoomClick: (roomNo: String, roomName: String?) -> Unit,
) {
    val context = LocalContext.current
    // 每次回到列表都重新加载，新建或已结束的房间随之更新
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.loadRooms() }
    // The effect reruns whenever toastMessage changes and returns at once for null; after showing,
    // consumeToast is called so the message is handled once.
    LaunchedEffect(viewModel.toastMessage) {
        val msg = viewModel.toastMessage ?: return@LaunchedEffect
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        viewModel.consumeToast()
    }
    // consumePendingEnter runs before onRoomClick, so the view model hears the room was taken
    // before navigation starts.
    LaunchedEffect(viewModel.pendingEnterRoom) {
        val room = viewModel.pendingEnterRoom ?: return@LaunchedEffect
        viewModel.consumePendingEnter()
        onRoomClick(room.roomNo, room.name)
    }
    // The dialog is in the composition only while pendingJoinRoomNo is non-null. Both buttons call
    // consumePendingJoin; confirm calls it before joinAndEnter, which still gets the room number
    // captured here.
    viewModel.pendingJoinRoomNo?.let { roomNo ->
        RoomPasswordDialog(
            roomNo = roomNo,
            onDismiss = { viewModel.consumePendingJoin() },
            onConfirm = { password ->
                viewModel.consumePendingJoin()
                viewModel.joinAndEnter(roomNo, password)
            }
        )
    }

    // Both system bar insets are applied after the background, so the page color also fills behind
    // the bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(VrPageBg)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.voice_room_back), tint = vrTitle)
            }
            Text(
                stringResource(R.string.voice_room_list_title),
                modifier = Modifier.weight(1f),
                color = vrTitle,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
        // Create and join share the width equally; join calls onJoinRoom with null instead of a
        // room number.
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(
                onClick = onCreateRoom,
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.buttonColors(containerColor = vrAccent)
            ) { Text(stringResource(R.string.voice_room_create)) }
            OutlinedButton(onClick = { onJoinRoom(null) }, modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.voice_room_join), color = vrAccent)
            }
        }
        Spacer(Modifier.height(12.dp))
        // The loading text replaces the list only while no rooms are loaded; a reload with rooms
        // already shown keeps them on screen.
        when {
            viewModel.loading && viewModel.rooms.isEmpty() -> CenterText(stringResource(R.string.voice_room_loading))
            viewModel.rooms.isEmpty() -> CenterText(stringResource(R.string.voice_room_list_empty))
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Rows are keyed by roomNo, so duplicate numbers would make the lazy column throw;
                // a tap goes to viewModel.onRoomClick, not straight to the caller.
                items(viewModel.rooms, key = { it.roomNo }) { room ->
                    RoomCard(room) { viewModel.onRoomClick(room) }
                }
            }
        }
    }
}

@Composable
private fun CenterText(text: String) {
    // Centered under a 48dp top gap rather than within the remaining height.
    Box(modifier = Modifier.fillMaxWidth().padding(top = 48.dp), contentAlignment = Alignment.Center) {
        Text(text, color = vrSubtitle, fontSize = 14.sp)
    }
}

@Composable
private fun RoomCard(room: VoiceRoomItem, onClick: () -> Unit) {
    // The first padding sits outside the clip and acts as a 16dp side margin; the 14dp padding
    // after clickable is inside the white, tappable card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(room.name, color = vrTitle, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                // Rooms with hasPassword get a lock icon after the name.
                if (room.hasPassword) {
                    Spacer(Modifier.width(6.dp))
                    Icon(
                        Icons.Outlined.Lock,
                        contentDescription = stringResource(R.string.voice_room_private),
                        tint = vrSubtitle,
                        modifier = Modifier.size(16.dp)
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                stringResource(R.string.voice_room_list_item_info, room.roomNo, room.memberCount, room.memberLimit),
                color = vrSubtitle,
                fontSize = 13.sp
            )
            // The time line is left out entirely when timeLabel is empty.
            if (room.timeLabel.isNotEmpty()) Text(room.timeLabel, color = vrSubtitle, fontSize = 12.sp)
        }
        // Negative spacing overlaps avatars by 8dp: three 28dp avatars take 3 × 28 − 2 × 8 = 68dp.
        Row(horizontalArrangement = Arrangement.spacedBy((-8).dp)) {
            // At most three avatars; empty name and uid mean no initial letter, and the image view
            // appears only for a non-blank url.
            room.avatars.take(3).forEach { VoiceRoomAvatar(url = it, name = "", size = 28.dp, uid = "", circle = true) }
        }
    }
}

@Composable
private fun RoomPasswordDialog(roomNo: String, onDismiss: () -> Unit, onConfirm: (String) -> Unit) {
    // remember is keyed on roomNo, so opening the dialog for another room starts with an empty
    // password.
    var password by remember(roomNo) { mutableStateOf("") }
    // Input is cut to 20 characters, e.g. 25 pasted characters keep the first 20; passwordVisible
    // is left false, so the text stays masked, and confirm passes the text even when empty.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.voice_room_password_dialog_title, roomNo)) },
        text = {
            VoiceRoomInputRow(
                value = password,
                onValueChange = { password = it.take(20) },
                placeholder = stringResource(R.string.voice_room_join_password_placeholder),
                keyboardType = KeyboardType.Password,
                isPassword = true,
            )
        },
        confirmButton = { TextButton(onClick = { onConfirm(password) }) { Text(stringResource(R.string.voice_room_join), color = vrAccent) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.voice_room_cancel), color = vrSubtitle) } }
    )
}
