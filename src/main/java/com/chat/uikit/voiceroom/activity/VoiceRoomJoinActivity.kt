/*
 * Hosts the voice-room join screen in Compose. onCreate turns on edge-to-edge drawing and sets the
 * bar icon contrast from the theme, then passes an activity-scoped view model and two navigation
 * callbacks to the screen. Entering a room opens VoiceRoomActivity for the chosen room number and
 * finishes this activity. createIntent builds the launch intent and adds a "room_no" extra only
 * when a non-blank number is given.
 */
package com.chat.uikit.voiceroom.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.voiceroom.compose.VoiceRoomJoinScreen
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomJoinViewModel

/**
 * 加入语音房间 Activity
 */
class VoiceRoomJoinActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 设置状态栏和导航栏样式
        val isDark = Theme.isDark()
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        // A light bar appearance draws dark icons, so it is turned on only when the theme is not
        // dark, which keeps the icons readable.
        windowInsetsController.isAppearanceLightStatusBars = !isDark
        windowInsetsController.isAppearanceLightNavigationBars = !isDark

        val activity = this

        setContent {
            // viewModel() scopes the instance to this activity, so the same instance is returned
            // across recompositions and configuration changes.
            val viewModel: VoiceRoomJoinViewModel = viewModel()

            VoiceRoomJoinScreen(
                viewModel = viewModel,
                onBack = { activity.finish() },
                onEnterRoom = { destinationRoomNo ->
                    activity.startActivity(
                        VoiceRoomActivity.createIntent(activity, destinationRoomNo)
                    )
                    activity.finish()
                }
            )
        }
    }

    companion object {
        fun createIntent(context: Context, roomNo: String? = null): Intent {
            return Intent(context, VoiceRoomJoinActivity::class.java).apply {
                // Null, empty or whitespace-only numbers add no extra: for example, "  " produces
                // an intent with no room_no at all.
                if (!roomNo.isNullOrBlank()) {
                    putExtra("room_no", roomNo)
                }
            }
        }
    }
}
