/*
 * Robolectric checks of two start rules. A cold start straight into an IM page is sent once to
 * MainActivity with the task cleared. LongBackgroundProcessPolicy restarts the app on return only
 * after a long time in the background, and not again once a kill alarm has fired.
 */
package com.belrerel.chat

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.chat.base.config.WKSharedPreferencesUtil
import com.chat.uikit.TabActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellRulesTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test
    fun coldStartOnAnImPageGoesBackToTheLauncherOnce() {
        val tab = StandIns.launch(Intent(app, TabActivity::class.java))
        // The first TabActivity launch in the process finishes itself and starts MainActivity
        // instead.
        assertTrue(tab.isFinishing)
        val relaunch = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, relaunch.component!!.className)
        // Bitwise test that the relaunch intent carries FLAG_ACTIVITY_CLEAR_TASK among its flags.
        assertTrue(relaunch.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The gate is spent: the next IM page opens normally.
        assertFalse(StandIns.launch(Intent(app, TabActivity::class.java)).isFinishing)
    }

    @Test
    fun longBackgroundRestartsOnReturnAndShortOneDoesNot() {
        val sp = WKSharedPreferencesUtil.getInstance()
        LongBackgroundProcessPolicy.onMovedToBackground(app)
        // Returning right after moving to the background neither restarts nor starts any activity.
        assertFalse(LongBackgroundProcessPolicy.onReturnedToForeground(app))
        assertNull(shadowOf(app).nextStartedActivity)

        // Backdates the stored background start by the threshold plus 1000 ms of
        // currentTimeMillis, one second past the limit.
        sp.putLong(LongBackgroundProcessPolicy.SP_KEY_APP_BACKGROUND_SINCE_MS,
            System.currentTimeMillis() - LongBackgroundProcessPolicy.BACKGROUND_KILL_AFTER_MS - 1000)
        assertTrue(LongBackgroundProcessPolicy.onReturnedToForeground(app))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // After the kill alarm fired, the next process starts fresh instead of restarting again.
        LongBackgroundProcessPolicy.onKillAlarmFired(app)
        assertTrue(LongBackgroundProcessPolicy.consumePendingRelaunchIfNeeded())
        assertFalse(LongBackgroundProcessPolicy.onReturnedToForeground(app))
    }
}
