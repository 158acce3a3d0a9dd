/*
 * Hosts the fragment detail screen in Compose. It reads the fragment and market ids from the
 * launching intent and matches the system bar icons to the app theme. It then passes back, verify
 * and warehouse actions that finish the activity, call the view model, or start the warehouse
 * activity.
 */
package com.chat.uikit.wallet.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.FragmentDetailScreen
import com.chat.uikit.wallet.viewmodel.FragmentDetailViewModel

class FragmentDetailActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Light-appearance bars draw dark icons, so they are used only when the theme is not
            // dark, which keeps the icons readable edge-to-edge.
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }

        // Missing extras fall back to 0L, which the screen receives unchanged.
        val fragmentId = intent.getLongExtra("fragment_id", 0L)
        val marketId = intent.getLongExtra("market_id", 0L)

        setContent {
            val vm: FragmentDetailViewModel = viewModel()
            FragmentDetailScreen(
                vm = vm,
                fragmentId = fragmentId,
                initialMarketId = marketId,
                onBackClick = { finish() },
                onVerifyClick = { vm.showSecurityCheck() },
                onWarehouseClick = {
                    startActivity(Intent(this, FragmentWarehouseActivity::class.java))
                }
            )
        }
    }
}
