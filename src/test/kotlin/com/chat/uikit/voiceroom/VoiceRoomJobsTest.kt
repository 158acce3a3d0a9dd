/*
 * Exercises the voice room features end to end: each test signs a user in on the app, walks its
 * screens with VoiceRoomSteps clicks and typing, and checks the result in three places: text on
 * screen, RoomHub's participant and mic state, and the shared session in VoiceRoomSessionHolder. A
 * second user acts through OtherUser or direct HTTP calls via call, so host and member actions are
 * seen from both sides. createRoom is the shared path from the Me tab to a connected room screen.
 * Server replies arrive on other threads, so each step that depends on them is followed by
 * StandIns.waitUntil or waitFor rather than an immediate assert.
 */
package com.chat.uikit.voiceroom

import android.app.Activity
import android.content.pm.ServiceInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import com.belrerel.chat.StandIns
import com.belrerel.stub.livekit.RoomHub
import com.chat.base.config.WKConfig
import com.chat.base.entity.UserInfoEntity
import com.chat.uikit.databinding.VrFloatingRoomBinding
import com.chat.uikit.voiceroom.VoiceRoomSteps.OtherUser
import com.chat.uikit.voiceroom.VoiceRoomSteps.call
import com.chat.uikit.voiceroom.VoiceRoomSteps.click
import com.chat.uikit.voiceroom.VoiceRoomSteps.clickInTag
import com.chat.uikit.voiceroom.VoiceRoomSteps.shows
import com.chat.uikit.voiceroom.VoiceRoomSteps.type
import com.chat.uikit.voiceroom.VoiceRoomSteps.waitFor
import com.chat.uikit.voiceroom.activity.VoiceRoomActivity
import com.chat.uikit.voiceroom.activity.VoiceRoomListActivity
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import com.chat.uikit.voiceroom.service.VoiceRoomForegroundService
import io.livekit.android.events.RoomEvent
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

@RunWith(RobolectricTestRunner::class)
class VoiceRoomJobsTest {

    @Before
    fun setUp() = VoiceRoomSteps.start()

    /**
     * Runs after every test, failing ones included, so one test's open screens and session do not
     * leak into the next.
     */
    @After
    fun tearDown() = VoiceRoomSteps.finish()

    /** Me tab → Voice rooms → Create: a private room with a password (public without one); ends in the room screen. */
    private fun createRoom(name: String, password: String?): Pair<Activity, Activity> {
        val tabs = VoiceRoomSteps.openMeTab()
        click(tabs, "Voice rooms")
        val list = VoiceRoomSteps.next(tabs)
        // Asserting the type catches a click that opened some other screen before the create steps
        // run against it.
        assertTrue(list is VoiceRoomListActivity)
        click(list, "Create room")
        val create = VoiceRoomSteps.next(list)
        type(create, 0, name)
        // With a password, Private is chosen and fields 1 and 2 get the password and its
        // confirmation; with null, the room stays public and those fields are never filled.
        if (password != null) {
            click(create, "Private")
            type(create, 1, password)
            type(create, 2, password)
        }
        click(create, "Create room")
        // The room screen starts only after the server answers the create request, so next would
        // find nothing if read before this wait.
        StandIns.waitUntil { VoiceRoomSteps.startedClass(create) != null }
        val room = VoiceRoomSteps.next(create)
        assertTrue(room is VoiceRoomActivity)
        // Waits for connecting to end and for the host name to differ from "我", so later checks of
        // the host line see the loaded name.
        StandIns.waitUntil { VoiceRoomSessionHolder.state?.connecting == false && VoiceRoomSessionHolder.state?.session?.host?.name != "我" }
        // The list is returned too, so tests can go back to it from the room.
        return list to room
    }

    /**
     * The !! fails unless a session is held, so this is only valid after createRoom has connected.
     */
    private fun roomNo() = VoiceRoomSessionHolder.state!!.join.roomNo

    @Test
    fun createPrivateRoomAndSeeItListed() {
        val me = VoiceRoomSteps.signInOnApp("Ann")
        val (list, room) = createRoom("Night talk", "4321")
        val roomNo = roomNo()
        waitFor(room, "Host: Ann")
        assertTrue(shows(room, "No. $roomNo · 1 online"))
        assertTrue(shows(room, "Mute all"))
        // Only the creator is in the room on RoomHub.
        assertEquals(listOf(me.uid), RoomHub.participants(roomNo))

        click(room, "Back")
        VoiceRoomSteps.back(room, list)
        waitFor(list, "Night talk")
        assertTrue(shows(list, "No. $roomNo · 1/50"))
        assertTrue(shows(list, "Private"))
        // Going back to the list keeps the same room in the session, so leaving the screen does
        // not leave the room.
        assertEquals(roomNo, VoiceRoomSessionHolder.state?.join?.roomNo)
    }

    @Test
    fun hostApprovesMutesAndKicksASecondUser() {
        VoiceRoomSteps.signInOnApp("Ann")
        val (_, room) = createRoom("Night talk", "4321")
        val roomNo = roomNo()
        val bob = OtherUser(VoiceRoomSteps.newUser("Bob"))
        // A wrong password makes join throw, with the server's message as the exception message.
        val refused = runCatching { bob.join(roomNo, "0000") }.exceptionOrNull()
        assertEquals("房间密码错误", refused?.message)
        bob.join(roomNo, "4321")
        waitFor(room, "No. $roomNo · 2 online")

        // Bob's request goes straight to the server; the host's screen must then show the request
        // prompt.
        call(bob.user, "POST", "voiceroom/rooms/$roomNo/mic/request")
        waitFor(room, "asks to speak")
        click(room, "Agree")
        // Bob turns his mic on only after the approval has reached him.
        StandIns.waitUntil { "vr.mic_approved" in bob.data() }
        bob.setMic(true)
        waitFor(room, "Bob mic on")
        // Level 0.7 must bring up the speaking line and level 0 must clear it again.
        RoomHub.setAudioLevel(roomNo, bob.user.uid, 0.7f)
        waitFor(room, "is speaking")
        RoomHub.setAudioLevel(roomNo, bob.user.uid, 0f)
        StandIns.waitUntil { !shows(room, "is speaking") }

        click(room, "Members (2)")
        click(room, "Mute Bob")
        StandIns.waitUntil { "vr.muted" in bob.data() && !RoomHub.isMicOn(roomNo, bob.user.uid) }
        waitFor(room, "Muted by host")
        click(room, "Close members")
        click(room, "Unmute all")
        StandIns.waitUntil { "vr.unmuted" in bob.data() }
        waitFor(room, "Mute all")
        click(room, "Mute all")
        // Counting, not contains, is needed here: the per-member mute already left one "vr.muted",
        // so Mute all must make it 2.
        StandIns.waitUntil { bob.data().count { it == "vr.muted" } == 2 }
        waitFor(room, "Unmute all")
        click(room, "Unmute all")
        StandIns.waitUntil { bob.data().count { it == "vr.unmuted" } == 2 }

        click(room, "Members (2)")
        // The kick is acted in Bob's member row, found by its tag with his uid.
        clickInTag(room, "vr_member_${bob.user.uid}", -1)
        StandIns.waitUntil { bob.events.any { it is RoomEvent.Disconnected } }
        assertTrue("vr.kicked" in bob.data())
        waitFor(room, "Members (1)")
        // After the kick, only the host's own identity remains in the room.
        assertEquals(listOf(VoiceRoomSessionHolder.state!!.join.identity), RoomHub.participants(roomNo))
    }

    @Test
    fun secondUserJoinsByNumberAndLinkSpeaksAndIsKicked() {
        val ann = OtherUser(VoiceRoomSteps.newUser("Ann"))
        // Ann creates and joins the room from outside the app, so Bob reaches it only through the
        // app's list, join screen and link.
        val created = call(ann.user, "POST", "voiceroom/rooms",
            mapOf("name" to "Night talk", "visibility" to 2, "password" to "4321", "confirm_password" to "4321"))
        ann.connect(created)
        val roomNo = created.getJSONObject("room").getString("room_no")
        val me = VoiceRoomSteps.signInOnApp("Bob")

        val tabs = VoiceRoomSteps.openMeTab()
        click(tabs, "Voice rooms")
        val list = VoiceRoomSteps.next(tabs)
        waitFor(list, "Night talk")
        click(list, "Join room")
        val join = VoiceRoomSteps.next(list)
        type(join, 0, roomNo)
        type(join, 1, "0000")
        click(join, "Join room")
        // A wrong password shows the server's message as a toast and leaves the join screen open
        // for a second try.
        StandIns.waitUntil { ShadowToast.getTextOfLatestToast() == "房间密码错误" }
        type(join, 1, "4321")
        click(join, "Join room")
        StandIns.waitUntil { VoiceRoomSteps.startedClass(join) != null }
        var room = VoiceRoomSteps.next(join)
        StandIns.waitUntil { ann.events.any { it is RoomEvent.ParticipantConnected } }
        click(room, "Leave room")
        StandIns.waitUntil { room.isFinishing }
        // Bob has left, so the link below must join him afresh.
        VoiceRoomSteps.back(room, list)

        // handleUrl takes the room link and starts the room screen from the list.
        assertTrue(VoiceRoomLinkHelper.handleUrl(list, "https://chat.example/room/$roomNo"))
        StandIns.waitUntil { VoiceRoomSteps.startedClass(list) == VoiceRoomActivity::class.java.name }
        room = VoiceRoomSteps.next(list)
        waitFor(room, "Apply for mic")
        click(room, "Apply for mic")
        StandIns.waitUntil { "vr.mic_request" in ann.data() }
        waitFor(room, "Waiting for the host")
        call(ann.user, "POST", "voiceroom/rooms/$roomNo/mic/requests/${me.uid}/approve")
        waitFor(room, "Mic off")
        // Clearing first makes nextStartedService below the one started by turning the mic on.
        shadowOf(VoiceRoomSteps.app).clearStartedServices()
        click(room, "Mic off")
        StandIns.waitUntil { RoomHub.isMicOn(roomNo, me.uid) }
        // The room's service keeps the microphone when the app goes to the background.
        val service = Robolectric.buildService(VoiceRoomForegroundService::class.java, shadowOf(VoiceRoomSteps.app).nextStartedService).create().startCommand(0, 1).get()
        // The and keeps only the microphone bit, so the check holds whatever other service types
        // are set alongside it.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.foregroundServiceType and ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        assertTrue(ann.events.any { it is RoomEvent.TrackPublished && it.participant.identity?.value == me.uid })

        call(ann.user, "POST", "voiceroom/rooms/$roomNo/members/${me.uid}/kick")
        StandIns.waitUntil { room.isFinishing }
        // A kick closes the screen, shows a toast, clears the session and drops Bob from RoomHub.
        assertEquals("你已被移出房间", ShadowToast.getTextOfLatestToast())
        assertNull(VoiceRoomSessionHolder.state)
        assertFalse(me.uid in RoomHub.participants(roomNo))
    }

    @Test
    fun shareTheRoomIntoAChatAndTheFriendOpensItFromTheLink() {
        val ann = VoiceRoomSteps.signInOnApp("Ann")
        val bob = VoiceRoomSteps.newUser("Bob")
        VoiceRoomSteps.imText(bob, ann, "hi Ann")
        // A null password makes the room public.
        val (_, room) = createRoom("Open talk", null)
        val roomNo = roomNo()
        click(room, "Invite")
        click(room, "Friends")
        // The friend chooser is started from the app, not from the room screen.
        val choose = VoiceRoomSteps.nextFromApp()
        StandIns.waitUntil { shows(choose, bob.uid) }
        click(choose, bob.uid)
        click(choose, "Send")
        // Ann's phone goes away; her room stays open on the server.
        VoiceRoomSessionHolder.endLocal()

        // Saving Bob's uid and token signs the app in as Bob before the tabs are opened again.
        WKConfig.getInstance().saveUserInfo(UserInfoEntity().apply { uid = bob.uid; token = bob.token; name = "Bob" })
        val tabs = VoiceRoomSteps.openTabs()
        val link = "https://chat.example/room/$roomNo"
        StandIns.waitUntil { StandIns.texts(tabs).any { it.contains(link) } }
        // A tap while the list waits for its next layout finds no row position and is dropped, as on a device.
        StandIns.waitUntil { StandIns.tap(tabs, ann.uid); shadowOf(tabs).peekNextStartedActivity() != null }
        val chat = VoiceRoomSteps.next(tabs)
        StandIns.waitUntil { StandIns.texts(chat).any { it.contains(link) } }
        // Clicks the first shown text view that contains the link, which must open the room.
        StandIns.views(chat.window.decorView).filterIsInstance<TextView>().first { it.text.contains(link) }.performClick()
        StandIns.waitUntil { VoiceRoomSteps.startedClass(chat) == VoiceRoomActivity::class.java.name }
        val joined = VoiceRoomSteps.next(chat)
        waitFor(joined, "Host: Ann")
        // Ann's local session has ended, so only Bob is in RoomHub, while the server still counts
        // two members.
        assertEquals(listOf(bob.uid), RoomHub.participants(roomNo))
        assertEquals(2, call(bob, "GET", "voiceroom/rooms/$roomNo").getIntValue("member_count"))
    }

    @Test
    fun floatingWindowWhileTheRoomRunsAndHangingUpEndsIt() {
        VoiceRoomSteps.signInOnApp("Ann")
        val (list, room) = createRoom("Night talk", "4321")
        val roomNo = roomNo()
        click(room, "Back")
        VoiceRoomSteps.back(room, list)
        // Leaving the room screen while the session runs attaches the floating view to the list's
        // window.
        StandIns.waitUntil { VoiceRoomSessionHolder.floatView?.parent != null }
        val float = VrFloatingRoomBinding.bind(VoiceRoomSessionHolder.floatView!!)
        assertTrue(StandIns.views(list.window.decorView).contains(float.root))
        assertEquals("Night talk", float.vrFloatTitle.text.toString())
        // The status timer must still be in its first minute.
        assertTrue(float.vrFloatStatus.text.startsWith("进行中 · 00:00:"))
        assertEquals("A", float.vrFloatAv1Text.text.toString())

        val t = SystemClock.uptimeMillis()
        // A down and an up at the same point 50 ms apart is a tap, not a drag, so it reopens the
        // room screen and detaches the floating view.
        float.root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        float.root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        val back = VoiceRoomSteps.nextFromApp()
        assertTrue(back is VoiceRoomActivity)
        assertTrue(float.root.parent == null)
        waitFor(back, "Host: Ann")

        // Cleared so nextStoppedService below reflects only the leave.
        shadowOf(VoiceRoomSteps.app).clearStartedServices()
        click(back, "Leave room")
        StandIns.waitUntil { back.isFinishing }
        // Leaving the room stops the foreground service and drops the floating view.
        assertEquals(VoiceRoomForegroundService::class.java.name, shadowOf(VoiceRoomSteps.app).nextStoppedService?.component?.className)
        assertNull(VoiceRoomSessionHolder.floatView)
        // A new user reads the room from the server after the host left; its status must be 2.
        assertEquals(2, call(VoiceRoomSteps.newUser("Cy"), "GET", "voiceroom/rooms/$roomNo").getIntValue("status"))
    }
}
