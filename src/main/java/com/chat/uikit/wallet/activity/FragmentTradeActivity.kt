/*
 * Shows the fragment trade screen edge-to-edge and matches the system bar icon contrast to the app
 * theme. It gives the screen a view model and a back action that finishes the activity.
 */
package com.chat.uikit.wallet.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.FragmentTradeScreen
import com.chat.uikit.wallet.viewmodel.FragmentTradeViewModel

class FragmentTradeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }

        setContent {
            // viewModel() scopes the instance to this activity, so the same view model is kept
            // across recompositions and configuration changes instead of being recreated.
            val vm: FragmentTradeViewModel = viewModel()
            FragmentTradeScreen(
                vm = vm,
                onBackClick = { finish() }
            )
        }
    }
}
