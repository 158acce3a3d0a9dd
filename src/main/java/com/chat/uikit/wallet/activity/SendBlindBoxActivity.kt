/*
 * Opens the blind-box send screen for one chat channel taken from the launching intent, styles the
 * system bars to match the current theme, and closes after a back press or a successful send,
 * showing a success toast on success.
 */
package com.chat.uikit.wallet.activity

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.R
import com.chat.uikit.wallet.compose.SendBlindBoxScreen
import com.chat.uikit.wallet.viewmodel.SendBlindBoxViewModel
import com.lorvevan.wukongim.entity.WKChannelType

class SendBlindBoxActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // A missing channelId extra becomes an empty string and a missing channelType falls back
        // to a personal channel, so the screen always receives non-null values.
        val channelID = intent.getStringExtra("channelId") ?: ""
        val channelType = intent.getByteExtra("channelType", WKChannelType.PERSONAL)
        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }
        setContent {
            val vm: SendBlindBoxViewModel = viewModel()
            SendBlindBoxScreen(vm = vm, channelId = channelID,
                channelType = channelType, onBackPressed = { finish() },
                onSendSuccess = {
                    Toast.makeText(this, getString(R.string.send_success), Toast.LENGTH_SHORT).show()
                    finish()
                })
        }
    }
}
