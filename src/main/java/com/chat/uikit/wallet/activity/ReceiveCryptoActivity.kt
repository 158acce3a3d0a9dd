package com.chat.uikit.wallet.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.ReceiveCryptoScreen
import com.chat.uikit.wallet.viewmodel.ReceiveCryptoViewModel

/**
 * Hosts the receive screen with system-bar styling that follows the app theme.
 */
class ReceiveCryptoActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Dark bar icons only when the theme is light, so icons stay readable on the
            // edge-to-edge background.
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }
        setContent {
            // Scoped to this activity, so the view model survives configuration changes.
            val vm: ReceiveCryptoViewModel = viewModel()
            ReceiveCryptoScreen(viewModel = vm, onBack = { finish() })
        }
    }
}
