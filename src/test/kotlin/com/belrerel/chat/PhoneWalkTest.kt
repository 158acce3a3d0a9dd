package com.belrerel.chat

import android.app.Activity
import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.compose.ui.geometry.Rect as Bounds
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.chat.login.ui.CreateAccountActivity
import com.chat.login.ui.SaveKeysActivity
import com.chat.uikit.TabActivity
import com.chat.uikit.chat.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * A new user's way in on a phone of 360 by 740 dp, by touches at the place each control shows:
 * sign-up, the four tabs and a chat. On each screen every control and text shows with a size, on the screen.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
class PhoneWalkTest {

    @Test
    fun signUpTabsAndAChatAreReachedByTouchAndShowWhole() {
        StandIns.start()
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        val welcome = StandIns.follow(StandIns.launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!))
        val create = next(welcome, "Create a new identity")
        assertTrue(create is CreateAccountActivity)
        StandIns.type(create, "Ann")
        val keys = next(create, "Create")
        assertTrue(keys is SaveKeysActivity)
        touch(keys, "I have saved them")
        StandIns.waitUntil { shadowOf(keys).peekNextStartedActivity() != null }
        val tab = StandIns.follow(keys)
        assertTrue(tab is TabActivity)
        for (name in listOf("Wallet", "Me", "Square", "Chats")) {
            touch(tab, name)
            assertEquals(name, (0 until 4).map { tab.findViewById<android.view.ViewGroup>(R.id.tabBar).getChildAt(it) as TextView }
                .single { it.isSelected }.text.toString())
            StandIns.waitUntil { name != "Wallet" || StandIns.texts(tab).contains("Assets") }
            assertShowsWhole(tab)
        }
        val chat = next(tab, "u_10000")
        assertTrue(chat is ChatActivity)
        touch(chat, "Message")
        assertTrue(chat.findViewById<EditText>(R.id.editText).isFocused)
    }

    /** Touches [text] and opens the screen that the touch started, checked as [assertShowsWhole] does. */
    private fun next(from: Activity, text: String): Activity {
        assertShowsWhole(from)
        touch(from, text)
        return StandIns.follow(from).also { StandIns.waitUntil { true }; assertShowsWhole(it) }
    }

    /** A finger down and up at the centre of what shows [text] (a hint counts), through the window as a device delivers it. */
    private fun touch(activity: Activity, text: String) {
        val native = StandIns.views(activity.window.decorView).firstOrNull {
            it is TextView && it.isShown && (it.text.toString() == text || it.text.isEmpty() && it.hint?.toString() == text)
        }
        val area = if (native != null) bounds(native) else {
            StandIns.layOut(activity)
            nodes(activity).firstOrNull { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }
                ?.boundsInWindow ?: error("no \"$text\" on ${activity.javaClass.simpleName}: ${StandIns.texts(activity)}")
        }
        assertTrue("\"$text\" can't be touched at $area", onScreen(area, activity.window.decorView))
        val centre = area!!.center
        val t = SystemClock.uptimeMillis()
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to t, MotionEvent.ACTION_UP to t + 50)) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, at, action, centre.x, centre.y, 0))
        }
        StandIns.waitUntil { true }
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }
        return StandIns.views(activity.window.decorView).filter { it.isShown }.filterIsInstance<ViewRootForTest>()
            .flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    /**
     * Every shown control and text (native views and Compose nodes) has a size and lies on the screen; in a
     * scrolling list, those scrolled out of sight are left to the scrolling.
     */
    private fun assertShowsWhole(activity: Activity) {
        StandIns.layOut(activity)
        val root = activity.window.decorView
        for (v in StandIns.views(root)) {
            if (!v.isShown || !(v is TextView && (v.text.isNotEmpty() || v is EditText) || v.hasOnClickListeners())) continue
            val b = bounds(v)
            assertTrue("${activity.javaClass.simpleName}: ${describe(v)} at $b", onScreen(b, root) || inScroller(v))
        }
        for (node in nodes(activity)) {
            val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString { it.text }
            if (text.isNullOrEmpty() && node.config.getOrNull(SemanticsActions.OnClick) == null) continue
            val scrolled = generateSequence(node.parent) { it.parent }.any { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            assertTrue("${activity.javaClass.simpleName}: \"$text\" at ${node.boundsInWindow}", onScreen(node.boundsInWindow, root) || scrolled)
        }
    }

    /** The part of [v] that shows in the window, or null where none does. */
    private fun bounds(v: View): Bounds? {
        val r = Rect()
        return if (v.getGlobalVisibleRect(r)) Bounds(r.left.toFloat(), r.top.toFloat(), r.right.toFloat(), r.bottom.toFloat()) else null
    }

    private fun onScreen(area: Bounds?, root: View) = area != null && area.width >= 1 && area.height >= 1 &&
        area.left >= 0 && area.top >= 0 && area.right <= root.width && area.bottom <= root.height

    private fun inScroller(v: View): Boolean =
        generateSequence(v.parent) { it.parent }.any { it is RecyclerView || it is ScrollView }

    private fun describe(v: View) = v.javaClass.simpleName + ((v as? TextView)?.text?.let { " \"$it\"" } ?: "")
}
