/*
 * Hosts the voice-room list screen in Compose and sends its four user actions to other activities.
 * onCreate turns on edge-to-edge drawing and sets the bar icon contrast from the theme before it
 * composes the screen with an activity-scoped view model. Unlike the join flow, no callback here
 * finishes this activity except onBack, so the list stays beneath the create, join and room
 * screens.
 */
package com.chat.uikit.voiceroom.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.voiceroom.compose.VoiceRoomListScreen
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomListViewModel

/**
 * 语音房间列表 Activity
 */
class VoiceRoomListActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 设置状态栏和导航栏样式
        val isDark = Theme.isDark()
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // With a dark theme this is false, which gives light icons; with a light theme it is true,
        // which gives dark icons.
        windowInsetsController.isAppearanceLightStatusBars = !isDark
        windowInsetsController.isAppearanceLightNavigationBars = !isDark

        val activity = this

        setContent {
            val viewModel: VoiceRoomListViewModel = viewModel()

            VoiceRoomListScreen(
                viewModel = viewModel,
                onBack = { activity.finish() },
                onCreateRoom = {
                    activity.startActivity(Intent(activity, VoiceRoomCreateActivity::class.java))
                },
                onJoinRoom = { roomNo ->
                    activity.startActivity(VoiceRoomJoinActivity.createIntent(activity, roomNo))
                },
                onRoomClick = { roomNo, roomName ->
                    activity.startActivity(VoiceRoomActivity.createIntent(activity, roomNo, roomName))
                }
            )
        }
    }
}
