/*
 * Holds the system splash until the activity's content is about to draw for the first time. It
 * then opens TabActivity when a token is stored, or WelcomeActivity with the incoming "from" extra
 * otherwise, and finishes itself with no transition. keepSplashScreen both keeps the splash
 * visible and lets the pre-draw step run only once. hasNavigated lets only the first navigation
 * request act.
 */
package com.belrerel.chat

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewTreeObserver
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.belrerel.chat.databinding.ActivityMainBinding
import com.chat.base.base.WKBaseActivity
import com.chat.base.config.WKConfig
import com.chat.login.ui.WelcomeActivity
import com.chat.uikit.TabActivity

class MainActivity : WKBaseActivity<ActivityMainBinding>() {

    /**
     * The splash keep-on-screen condition reads this flag. Only the first pre-draw callback sets
     * it to false.
     */
    private var keepSplashScreen = true
    private var hasNavigated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash is installed before super.onCreate.
        val splashScreen = installSplashScreen()

        splashScreen.setKeepOnScreenCondition { keepSplashScreen }

        // The splash view is removed at once, without an exit animation.
        splashScreen.setOnExitAnimationListener { splashScreenView ->
            splashScreenView.remove()
        }

        window?.statusBarColor = getColor(R.color.splash_base_color)

        super.onCreate(savedInstanceState)

        // Content draws edge-to-edge behind the system bars, with a transparent navigation bar
        // and, on Android 10 and later, no enforced contrast scrim.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.navigationBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window?.isNavigationBarContrastEnforced = false
        }

        scheduleNavigateWhenBackgroundVisible()
    }

    /**
     * Replaces the base status-bar handling to keep the splash colour with dark status-bar icons.
     */
    override fun toggleStatusBarMode() {
        window.statusBarColor = getColor(R.color.splash_base_color)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = true
    }

    private fun scheduleNavigateWhenBackgroundVisible() {
        val root = wkVBinding.root
        root.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Returning false cancels drawing this frame, so the activity's own content is not
                // shown before navigation. The listener also removes itself so it acts only once.
                if (!keepSplashScreen) return true
                keepSplashScreen = false
                root.viewTreeObserver.removeOnPreDrawListener(this)
                gotoApp()
                return false
            }
        })
    }


    override fun getViewBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    private fun gotoApp() {
        if (isFinishing) {
            return
        }

        // A non-empty token leads to the tab screen. Both branches go through navigateAway, so
        // only the first call takes effect.
        if (!TextUtils.isEmpty(WKConfig.getInstance().getToken())) {
            navigateToTab()
        } else {
            navigateAway {
                val intent = Intent(this, WelcomeActivity::class.java)
                // The "from" extra defaults to 0 when absent and is passed on unchanged.
                val from = getIntent().getIntExtra("from", 0)
                intent.putExtra("from", from)
                startActivity(intent)
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }

    private fun navigateToTab() {
        navigateAway {
            startActivity(Intent(this, TabActivity::class.java))
            finish()
            overridePendingTransition(0, 0)
        }
    }

    private fun navigateAway(block: () -> Unit) {
        if (hasNavigated) return
        hasNavigated = true
        // runOnUiThread runs the block immediately when already on the main thread, as it is
        // inside onPreDraw.
        runOnUiThread { block() }
    }

}
