package com.chat.uikit.wallet.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.FragmentMarketScreen
import com.chat.uikit.wallet.viewmodel.SuiPianMarketViewModel

class SuiPianMarketActivity : ComponentActivity() {

    /**
     * Set inside composition, so it stays null until setContent first composes; until then
     * onResume skips the refresh.
     */
    private var vm: SuiPianMarketViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // Dark bar icons are used only when the theme is not dark.
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }

        setContent {
            val viewModel: SuiPianMarketViewModel = viewModel()
            vm = viewModel
            FragmentMarketScreen(
                viewModel = viewModel,
                onBack = { finish() },
                onFragmentClick = { item ->
                    val intent = Intent(this, FragmentDetailActivity::class.java).apply {
                        putExtra("fragment_id", item.fragmentId)
                        putExtra("market_id", item.id)
                    }
                    startActivity(intent)
                },
                onHotItemClick = { _ ->
                },
                onBlindBoxClick = {
                    startActivity(Intent(this, BlindBoxMarketActivity::class.java))
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The ?. call makes a resume before first composition a no-op; later resumes, e.g. after
        // returning from the detail screen, refresh the market.
        vm?.refreshOnResume()
    }
}
