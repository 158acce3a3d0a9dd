/*
 * Hosts the blind box list as a Compose screen and routes each screen callback either to a
 * BlindBoxViewModel or to starting another activity. Box opening, confirming and dialog dismissal
 * go through the view model. Buying more opens the market, and the fragment warehouse button opens
 * its own activity.
 */
package com.chat.uikit.wallet.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.runtime.LaunchedEffect
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.BlindBoxListScreen
import com.chat.uikit.wallet.compose.BlindBoxTheme
import com.chat.uikit.wallet.viewmodel.BlindBoxViewModel

class BlindBoxListActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            // viewModel() scopes the instance to this activity, so the same view model is returned
            // across recompositions.
            val vm: BlindBoxViewModel = viewModel()
            val isDarkTheme = Theme.isDark()

            // Keyed on isDarkTheme, so the bar icon appearance is applied again whenever the theme
            // value changes; in dark theme the light appearance is switched off.
            LaunchedEffect(isDarkTheme) {
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                insetsController.isAppearanceLightStatusBars = !isDarkTheme
                insetsController.isAppearanceLightNavigationBars = !isDarkTheme
            }

            BlindBoxTheme(isDarkTheme = isDarkTheme) {
                // Opening a box takes two steps: a box click only calls onItemOpenBoxClick, and
                // openBox runs only from the confirm callback.
                BlindBoxListScreen(
                    vm = vm,
                    onBack       = { finish() },
                    onUnpackClick = { },
                    onOpenBox    = { box -> vm.onItemOpenBoxClick(box) },
                    onConfirmOpen = { vm.openBox() },
                    onBuyMore    = { startActivity(Intent(this, BlindBoxMarketActivity::class.java)) },
                    onDismiss    = { vm.dismissDialog() },
                    onOpenFragmentWarehouse = {
                        startActivity(Intent(this, FragmentWarehouseActivity::class.java))
                    }
                )
            }
        }
    }
}
