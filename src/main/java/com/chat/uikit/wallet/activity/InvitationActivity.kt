/*
 * Shows the invitation screen and turns its claim-reward action into a referral request on
 * InvitationViewModel. A blank referrer id is rejected with a short toast before any request is
 * made.
 */
package com.chat.uikit.wallet.activity

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.InvitationScreen
import com.chat.uikit.wallet.viewmodel.InvitationViewModel

class InvitationActivity : ComponentActivity() {

    /**
     * This is the one activity-scoped instance that both the screen and the claim callback use.
     */
    private val viewModel: InvitationViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val isDark = Theme.isDark()
        val windowInsetsController = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = !isDark
        windowInsetsController.isAppearanceLightNavigationBars = !isDark

        setContent {
            InvitationScreen(
                viewModel = viewModel,
                onClose = { finish() },
                onClaimReward = { referrerId ->
                    if (referrerId.isBlank()) {
                        Toast.makeText(
                            this@InvitationActivity,
                            "公钥不能为空",
                            Toast.LENGTH_SHORT
                        ).show()
                        // This label exits only the callback lambda, so the screen stays open.
                        return@InvitationScreen
                    }
                    viewModel.getRefer(referrerId, this@InvitationActivity)
                },

            )
        }
    }
}
