/*
 * Hosts the blind box claim status screen in Compose, passing it the send id from the launching
 * intent, the logged-in user's uid and a view model. The status and navigation bar icon colours
 * are set from the app theme before the content is set. Back navigation simply finishes the
 * activity.
 */
package com.chat.uikit.wallet.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.config.WKConfig
import com.chat.base.ui.Theme
import com.chat.uikit.wallet.compose.BlindBoxClaimStatusScreen
import com.chat.uikit.wallet.viewmodel.BlindBoxClaimStatusViewModel

class BlindBoxClaimStatusActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val isDark = Theme.isDark()
        val insetsCtrl = WindowCompat.getInsetsController(window, window.decorView)
        // A light bar appearance draws dark icons, so it is switched on only when the theme is not
        // dark.
        insetsCtrl.isAppearanceLightStatusBars = !isDark
        insetsCtrl.isAppearanceLightNavigationBars = !isDark

        // A missing extra or uid becomes an empty string, so the screen always receives a non-null
        // value.
        val sendId = intent.getStringExtra("send_id") ?: ""
        val currentUid = WKConfig.getInstance().uid ?: ""

        setContent {
            // viewModel() is scoped to this activity, so recomposition and configuration changes
            // get the same instance back.
            val vm: BlindBoxClaimStatusViewModel = viewModel()
            BlindBoxClaimStatusScreen(
                sendId = sendId,
                currentUid = currentUid,
                viewModel = vm,
                onBack = { finish() }
            )
        }
    }
}
