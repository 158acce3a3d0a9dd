/*
 * Drives the voice room screens under Robolectric against the StandIns backend. In each test a
 * second user hosts a room through direct backend calls and a LiveKit connection of its own, while
 * a user signed in on the app walks the list, create, join and room screens by tapping and typing
 * into Compose nodes. The tests then check the texts shown, the toasts, the activities started and
 * VoiceRoomSessionHolder. setUp must run before any step, and tearDown ends any local session so
 * the next test starts without one.
 */
package com.chat.uikit.voiceroom

import com.belrerel.chat.StandIns
import com.chat.uikit.voiceroom.VoiceRoomSteps.OtherUser
import com.chat.uikit.voiceroom.VoiceRoomSteps.call
import com.chat.uikit.voiceroom.VoiceRoomSteps.click
import com.chat.uikit.voiceroom.VoiceRoomSteps.shows
import com.chat.uikit.voiceroom.VoiceRoomSteps.type
import com.chat.uikit.voiceroom.VoiceRoomSteps.waitFor
import com.belrerel.stub.livekit.RoomHub
import com.chat.uikit.voiceroom.activity.VoiceRoomActivity
import com.chat.uikit.voiceroom.activity.VoiceRoomJoinActivity
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import com.chat.uikit.voiceroom.service.VoiceRoomForegroundService
import android.media.AudioManager
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VoiceRoomRulesTest {

    @Before
    fun setUp() = VoiceRoomSteps.start()

    @After
    fun tearDown() = VoiceRoomSteps.finish()

    /**
     * Creates the room over the backend as the host and connects the host's own LiveKit room, so
     * the room has a live participant before the app sees it. An empty password picks visibility
     * 1; any other password picks 2 and fills both password fields with it. The returned room_no
     * is what join calls and list texts use later.
     */
    private fun hostRoom(host: OtherUser, password: String): String {
        val created = call(host.user, "POST", "voiceroom/rooms",
            mapOf("name" to "Late talk", "visibility" to if (password.isEmpty()) 1 else 2, "password" to password, "confirm_password" to password))
        host.connect(created)
        return created.getJSONObject("room").getString("room_no")
    }

    /**
     * Opens the me tab, taps its voice rooms entry and launches the activity that tap started;
     * next pauses and stops the tab screen.
     */
    private fun openList() = VoiceRoomSteps.openMeTab().let { tabs ->
        click(tabs, "Voice rooms")
        VoiceRoomSteps.next(tabs)
    }

    /** The list's entry for the host's "Late talk", touched: the list has started the room screen. */
    private fun touchTheHostsRoomInTheList() = openList().also { list ->
        waitFor(list, "Late talk")
        click(list, "Late talk")
        // Only waits until the start is recorded; the caller launches the started screen itself,
        // with next or with a controller of its own.
        StandIns.waitUntil { VoiceRoomSteps.startedClass(list) != null }
    }

    @Test
    fun createFormRefusesABlankNameAndUnequalPasswords() {
        VoiceRoomSteps.signInOnApp("Ann")
        val list = openList()
        click(list, "Create room")
        val create = VoiceRoomSteps.next(list)
        // Submitting with every field empty must report the blank name first.
        click(create, "Create room")
        assertTrue(shows(create, "请输入房间名称"))
        type(create, 0, "Night talk")
        click(create, "Private")
        type(create, 1, "4321")
        type(create, 2, "4322")
        // The name is filled now, so only the unequal private passwords may be reported, and the
        // name message must be gone.
        click(create, "Create room")
        assertTrue(shows(create, "两次输入的密码不一致"))
        assertFalse(shows(create, "请输入房间名称"))
        // A refused form must start no screen and leave no session.
        assertNull(VoiceRoomSteps.startedClass(create))
        assertNull(VoiceRoomSessionHolder.state)
    }

    @Test
    fun joinRefusesABadNumberAnUnknownRoomAndAFullOne() {
        val host = OtherUser(VoiceRoomSteps.newUser("Ann"))
        val roomNo = hostRoom(host, "")
        // 49 guests join straight through the backend; with the host that makes the 50 that the
        // list shows as 50/50.
        repeat(49) { call(VoiceRoomSteps.newUser("Guest $it"), "POST", "voiceroom/join", mapOf("room_no" to roomNo, "password" to "")) }
        VoiceRoomSteps.signInOnApp("Bob")
        val list = openList()
        waitFor(list, "No. $roomNo · 50/50")
        click(list, "Late talk")
        // Tapping a full room in the list gives a toast instead of opening the room.
        StandIns.waitUntil { ShadowToast.getTextOfLatestToast() == "房间人数已满" }

        click(list, "Join room")
        val join = VoiceRoomSteps.next(list)
        // A two-digit number is refused by the form itself with an inline message.
        type(join, 0, "12")
        click(join, "Join room")
        assertTrue(shows(join, "房间号格式不正确"))
        type(join, 0, "99999999")
        click(join, "Join room")
        // A well-formed number that no room has is answered by the backend and shown as a toast.
        StandIns.waitUntil { ShadowToast.getTextOfLatestToast() == "房间不存在" }
        type(join, 0, roomNo)
        click(join, "Join room")
        // Counting toasts tells the third toast (list full, unknown room, full again) apart from
        // the first one, which has the same text.
        StandIns.waitUntil { ShadowToast.shownToastCount() == 3 }
        assertEquals("房间人数已满", ShadowToast.getTextOfLatestToast())
        assertNull(VoiceRoomSteps.startedClass(join))
    }

    @Test
    fun aLinkToAPrivateRoomAsksForThePasswordOnTheJoinScreen() {
        val host = OtherUser(VoiceRoomSteps.newUser("Ann"))
        val roomNo = hostRoom(host, "4321")
        VoiceRoomSteps.signInOnApp("Bob")
        val list = openList()
        // A link on another host is not handled, while a room link inside surrounding text is
        // found and handled.
        assertFalse(VoiceRoomLinkHelper.handleUrl(list, "https://example.org/room/$roomNo"))
        assertTrue(VoiceRoomLinkHelper.handleUrl(list, "see https://chat.example/room/$roomNo !"))
        StandIns.waitUntil { VoiceRoomSteps.startedClass(list) != null }
        // The link joins without a password, so the private room's answer comes back as a toast
        // and the join screen is started instead of the room.
        assertEquals("房间密码错误", ShadowToast.getTextOfLatestToast())
        val join = VoiceRoomSteps.next(list)
        assertTrue(join is VoiceRoomJoinActivity)
        // The join screen arrives with the room number from the link already filled; field 1 is
        // the password.
        assertTrue(shows(join, roomNo))
        type(join, 1, "4321")
        click(join, "Join room")
        StandIns.waitUntil { VoiceRoomSteps.startedClass(join) != null }
        // With the right password the room screen opens and names the host.
        waitFor(VoiceRoomSteps.next(join), "Host: Ann")
    }

    @Test
    fun aMutedGuestIsToldEachTimeAndTheRoomEndsWhenTheHostLeaves() {
        val host = OtherUser(VoiceRoomSteps.newUser("Ann"))
        val roomNo = hostRoom(host, "")
        val me = VoiceRoomSteps.signInOnApp("Bob")
        val list = touchTheHostsRoomInTheList()
        val room = VoiceRoomSteps.next(list)
        waitFor(room, "Apply for mic")
        click(room, "Apply for mic")
        // The application reaches the host's LiveKit room as a data message on this topic, and the
        // host approves only after it has arrived.
        StandIns.waitUntil { "vr.mic_request" in host.data() }
        call(host.user, "POST", "voiceroom/rooms/$roomNo/mic/requests/${me.uid}/approve")
        // After approval the guest is on the mic, so the button now reads Mic off.
        waitFor(room, "Mic off")

        fun mute(muted: Boolean) = call(host.user, "POST", "voiceroom/rooms/$roomNo/members/${me.uid}/mute", mapOf("muted" to muted))
        mute(true)
        StandIns.waitUntil { ShadowToast.getTextOfLatestToast() == "您已被禁言" }
        // The count, not the latest text, is what can show a second identical notice, because the
        // first one is still the latest.
        val told = ShadowToast.shownToastCount()
        // Lets 300 ms pass on the main looper before the same mute is sent again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The same notice again is shown again.
        mute(true)
        StandIns.waitUntil { ShadowToast.shownToastCount() > told }
        assertEquals("您已被禁言", ShadowToast.getTextOfLatestToast())

        shadowOf(VoiceRoomSteps.app).clearStartedServices()
        call(host.user, "POST", "voiceroom/rooms/$roomNo/leave")
        StandIns.waitUntil { room.isFinishing }
        // The host leaving ends the room for the guest: the screen finishes, the ended toast
        // shows, the session holder is emptied and the foreground service is stopped.
        assertEquals("房间已结束", ShadowToast.getTextOfLatestToast())
        assertNull(VoiceRoomSessionHolder.state)
        assertEquals(VoiceRoomForegroundService::class.java.name, shadowOf(VoiceRoomSteps.app).nextStoppedService?.component?.className)
    }

    @Test
    fun theRoomEndingWhileTheAppStillConnectsLeavesNothingRunning() {
        val host = OtherUser(VoiceRoomSteps.newUser("Ann"))
        val roomNo = hostRoom(host, "")
        VoiceRoomSteps.signInOnApp("Bob")
        val list = touchTheHostsRoomInTheList()
        // Builds the room activity straight from the started intent instead of through next, and
        // keeps no controller for it.
        Robolectric.buildActivity(VoiceRoomActivity::class.java, shadowOf(list).nextStartedActivity).setup()
        // A room set in the holder means the app has begun connecting.
        StandIns.waitUntil { VoiceRoomSessionHolder.room != null }
        // The connection is still under way when the room ends.
        VoiceRoomSessionHolder.end("房间已结束")
        VoiceRoomSteps.idle()
        // Only the host is left in the LiveKit room and the audio mode is back to normal, so the
        // connection the app had started did not stay after the room ended.
        assertEquals(listOf(host.user.uid), RoomHub.participants(roomNo))
        assertEquals(AudioManager.MODE_NORMAL, VoiceRoomSteps.app.getSystemService(AudioManager::class.java).mode)
    }
}
