/*
 * Shows the room creation screen with the same edge-to-edge layout and system bar icon styling as
 * the room activity. When the screen reports a room to enter, it starts VoiceRoomActivity with
 * that room number and name. It then finishes itself, so going back from the room does not return
 * to this screen.
 */
package com.chat.uikit.voiceroom.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.voiceroom.compose.VoiceRoomCreateScreen
import com.chat.uikit.voiceroom.viewmodel.VoiceRoomCreateViewModel

class VoiceRoomCreateActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val isDark = Theme.isDark()
        // With a dark theme both flags become false, giving light bar icons; with a light theme
        // they become true, giving dark icons.
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }
        setContent {
            val viewModel = viewModel<VoiceRoomCreateViewModel>()
            VoiceRoomCreateScreen(
                viewModel = viewModel,
                onBack = { finish() },
                onEnterRoom = { roomNo, roomName ->
                    startActivity(VoiceRoomActivity.createIntent(this, roomNo, roomName))
                    finish()
                },
            )
        }
    }
}
