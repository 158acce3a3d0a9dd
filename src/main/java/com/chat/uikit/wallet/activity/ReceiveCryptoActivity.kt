package com.chat.uikit.wallet.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.uikit.wallet.compose.ReceiveCryptoScreen
import com.chat.uikit.wallet.viewmodel.ReceiveCryptoViewModel

/**
 * Hosts the receive screen with system-bar styling for its light background.
 */
class ReceiveCryptoActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // The screen is always light, so the bar icons are always dark to stay readable on the
            // edge-to-edge background.
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }
        setContent {
            // Scoped to this activity, so the view model survives configuration changes.
            val vm: ReceiveCryptoViewModel = viewModel()
            ReceiveCryptoScreen(viewModel = vm, onBack = { finish() })
        }
    }
}
