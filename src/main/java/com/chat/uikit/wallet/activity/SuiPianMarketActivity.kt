package com.chat.uikit.wallet.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.FragmentMarketScreen
import com.chat.uikit.wallet.viewmodel.SuiPianMarketViewModel

class SuiPianMarketActivity : ComponentActivity() {

    /**
     * Set in onCreate, before the first onResume, so that resume only marks the model initialized
     * and every return to this screen refreshes it. viewModel() in composition gives the same
     * instance.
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

        vm = ViewModelProvider(this)[SuiPianMarketViewModel::class.java]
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
        // Later resumes, e.g. after returning from the detail screen, refresh the market.
        vm?.refreshOnResume()
    }
}
