/*
 * Shows the fragment history screen edge-to-edge with system bar icons matched to the app theme,
 * and its only action is back, which finishes the activity.
 */
package com.chat.uikit.wallet.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.FragmentHistoryScreen

class FragmentHistoryActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The theme is read once per onCreate, so the bar icon style is set at creation only.
        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }

        setContent {
            FragmentHistoryScreen(
                onBackClick = { finish() }
            )
        }
    }
}
