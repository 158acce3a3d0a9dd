/*
 * Shows the blind box market as a Compose screen. Back finishes the activity. Tapping a box starts
 * BlindBoxDetailActivity, passing the box id. The bar appearance is set once before the content is
 * composed.
 */
package com.chat.uikit.wallet.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.uikit.wallet.compose.BlindBoxMarketScreen
import com.chat.uikit.wallet.viewmodel.BlindBoxMarketViewModel

class BlindBoxMarketActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // The theme is read once here, outside composition, so later theme changes do not update
        // the bar icons while this activity lives.
        val isDark = com.chat.base.ui.Theme.isDark()
        val insetsController = androidx.core.view.WindowCompat.getInsetsController(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = !isDark
        insetsController.isAppearanceLightNavigationBars = !isDark

        setContent {
            val vm: BlindBoxMarketViewModel = viewModel()

            BlindBoxMarketScreen(
                vm = vm,
                onBack = { finish() },
                onBoxClick = { item ->
                    val intent = Intent(this, BlindBoxDetailActivity::class.java).apply {
                        // The detail activity must read the id under this same "box_id" key.
                        putExtra("box_id", item.id)
                    }
                    startActivity(intent)
                },
            )
        }
    }
}
