/*
 * Shows the fragment warehouse as a full-screen Compose screen, with three view models handed to
 * FragmentWarehouseScreen and its callbacks routed back into this activity. The system bar icon
 * styling is set before the content. Back closes the activity, and the market callback opens
 * FragmentTradeActivity.
 */
package com.chat.uikit.wallet.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.FragmentWarehouseScreen
import com.chat.uikit.wallet.viewmodel.FragmentComposeViewModel
import com.chat.uikit.wallet.viewmodel.FragmentUpgradeViewModel
import com.chat.uikit.wallet.viewmodel.FragmentWarehouseViewModel

class FragmentWarehouseActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val isDark = Theme.isDark()
        // These are set after enableEdgeToEdge so the explicit icon contrast stays in place: a
        // dark theme gets light icons, and a light theme gets dark icons.
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightStatusBars = !isDark
        controller.isAppearanceLightNavigationBars = !isDark

        setContent {
            // Calling viewModel() inside setContent scopes each instance to this activity, so all
            // three keep their state across recomposition and configuration changes.
            val warehouseVm = viewModel<FragmentWarehouseViewModel>()
            val composeVm = viewModel<FragmentComposeViewModel>()
            val upgradeVm = viewModel<FragmentUpgradeViewModel>()
            // Only back and market navigation do anything; the tab and equip callbacks ignore
            // their argument.
            FragmentWarehouseScreen(
                viewModel = warehouseVm,
                composeViewModel = composeVm,
                upgradeViewModel = upgradeVm,
                onBack = { finish() },
                onTabSelected = { _ ->
                    // 目前不處理分頁切換
                },
                onGoMarket = {
                    startActivity(
                        Intent(
                            this@FragmentWarehouseActivity,
                            FragmentTradeActivity::class.java
                        )
                    )
                },
                onEquip = { _ ->
                    // 目前不處理裝備
                }
            )
        }
    }
}
