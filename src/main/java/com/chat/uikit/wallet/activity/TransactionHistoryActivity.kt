/*
 * Shows the transaction history screen edge to edge, with status and navigation bar icons matched
 * to the app theme, and passes it a view model scoped to this activity and a back action that
 * closes it.
 */
package com.chat.uikit.wallet.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.TransactionHistoryScreen
import com.chat.uikit.wallet.viewmodel.TransactionHistoryViewModel

class TransactionHistoryActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Read once per onCreate, so the bar icons and the screen's isDark stay in step until the
        // activity is recreated.
        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }

        setContent {
            // viewModel() returns the same activity-scoped instance across recompositions and
            // configuration changes.
            val vm: TransactionHistoryViewModel = viewModel()
            TransactionHistoryScreen(
                vm = vm,
                isDark = isDark,
                onBack = { finish() }
            )
        }
    }
}
