/*
 * Hosts the voice room screen in Compose and closes it when the view model reports the room ended
 * or was left. Joining the room needs two things: the view model, which is captured from
 * composition, and an answered microphone permission request, whether granted or not. Each path
 * calls tryConnect. It connects only when both are in place, then clears the flag so the view
 * model's connect runs once. createIntent builds the launch intent with the room extras.
 */
package com.chat.uikit.voiceroom.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.voiceroom.compose.VoiceRoomScreen
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomViewModel

class VoiceRoomActivity : ComponentActivity() {

    /**
     * Null until the first composition's SideEffect stores it, so an earlier tryConnect returns
     * without connecting.
     */
    private var roomViewModel: VoiceRoomViewModel? = null
    /**
     * Set once the permission outcome is known. tryConnect clears it, so the SideEffect firing
     * again on later recompositions does not reconnect.
     */
    private var shouldConnect = false

    // 麦克风权限申请在页面打开时直接进行
    private val micPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // 无论授权是否成功都继续进房
            shouldConnect = true
            tryConnect()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 亮色主题使用深色系统栏图标
        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }

        setContent {
            val viewModel = viewModel<VoiceRoomViewModel>()

            // Runs after each successful recomposition. If onCreate's tryConnect found no view
            // model yet, this call performs the pending connect; whichever path arrives last does
            // the work.
            SideEffect {
                roomViewModel = viewModel
                tryConnect()
            }

            // 收到结束消息时退出
            val endedMessage = viewModel.endedMessage
            // Keyed on the value so the effect restarts when it changes; the value is read again
            // inside and consumed before finishing.
            LaunchedEffect(endedMessage) {
                if (viewModel.endedMessage != null) {
                    viewModel.consumeEnded()
                    finish()
                }
            }

            // 离开房间后也退出
            val leftRoom = viewModel.leftRoom
            LaunchedEffect(leftRoom) {
                if (viewModel.leftRoom) {
                    viewModel.consumeLeft()
                    finish()
                }
            }

            VoiceRoomScreen(
                viewModel = viewModel,
                onBack = { finish() },
                onHangUp = { viewModel.hangUp() },
            )
        }

        // 打开即申请麦克风权限，已授权则直接进房
        if (hasMicPermission()) {
            shouldConnect = true
            tryConnect()
        } else {
            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun tryConnect() {
        // Both guards are needed: the view model may not exist yet, or the permission answer may
        // still be pending.
        val vm = roomViewModel ?: return
        if (!shouldConnect) return
        shouldConnect = false
        vm.connect(this)
    }

    private fun hasMicPermission(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        /**
         * The room name is added only when it has non-blank text, so null or "  " leaves no
         * "room_name" extra.
         */
        fun createIntent(context: Context, roomNo: String, roomName: String? = null): Intent {
            return Intent(context, VoiceRoomActivity::class.java).apply {
                putExtra("room_no", roomNo)
                if (!roomName.isNullOrBlank()) {
                    putExtra("room_name", roomName)
                }
            }
        }
    }
}
