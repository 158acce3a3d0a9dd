/*
 * Hosts the detail screen for one blind box in Compose, reading the box's integer id from the
 * launching intent. It also sets bar icon contrast from the app theme and gives the screen an
 * activity-scoped view model.
 */
package com.chat.uikit.wallet.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.BlindBoxDetailScreen
import com.chat.uikit.wallet.viewmodel.BlindBoxDetailViewModel

class BlindBoxDetailActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val isDark = Theme.isDark()
        val insetsCtrl = WindowCompat.getInsetsController(window, window.decorView)
        insetsCtrl.isAppearanceLightStatusBars = !isDark
        insetsCtrl.isAppearanceLightNavigationBars = !isDark

        // If the intent has no "box_id" extra, the screen is given 0.
        val boxId = intent.getIntExtra("box_id", 0)

        setContent {
            val vm: BlindBoxDetailViewModel = viewModel()
            // Back finishes the activity, and the recharge callback is an empty lambda, so tapping
            // recharge does nothing from here.
            BlindBoxDetailScreen(
                boxId = boxId,
                viewModel = vm,
                onBack = { finish() },
                onRecharge = {}
            )
        }
    }
}
