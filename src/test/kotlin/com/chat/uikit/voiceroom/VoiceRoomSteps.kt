/*
 * Gives the voice room tests their user-level steps on top of Robolectric and StandIns. start and
 * finish bracket each test; newUser creates backend users, and signInOnApp also stores one as the
 * app's user. launch, next and back drive activity controllers kept in one shared map. Screen
 * content is read from the Compose semantics trees of every window an activity owns, and shows,
 * click, clickInTag, type and waitFor search them by text, tag or field order. call and imText
 * reach the backend and the IM server as another device, and OtherUser keeps a second user's
 * LiveKit room and the events it receives.
 */
package com.chat.uikit.voiceroom

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.belrerel.chat.StandIns
import com.belrerel.stub.server.State
import com.chat.base.config.WKConfig
import com.chat.base.entity.UserInfoEntity
import com.chat.base.nostr.Utils
import com.chat.uikit.voiceroom.livekit.VoiceRoomSessionHolder
import io.livekit.android.LiveKit
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import java.time.Duration
import java.util.Collections

/** The steps the voice room tests take as users: sign in, open screens, tap, type, and a second user beside the app. */
object VoiceRoomSteps {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun start() {
        StandIns.start()
        // Frames only as the tests move the clock: the room's wave animations never settle.
        ShadowChoreographer.setPaused(true)
        // Granted up front for the whole test.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    /** Runs what the main looper has due (a short step, so running animations do not keep it busy). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Leaves whatever room the app is in, so the next test starts without one. */
    fun finish() {
        // Ends the local session before idling, so the cleanup posted to the main looper runs
        // before the next test.
        VoiceRoomSessionHolder.endLocal()
        idle()
    }

    /** A user known to the backend and signed in on the app. */
    fun signInOnApp(name: String): State.User {
        val user = newUser(name)
        // Stores the uid, token and name as the app's user info, which is what signing in on the
        // app means here.
        WKConfig.getInstance().saveUserInfo(UserInfoEntity().apply { uid = user.uid; token = user.token; this.name = name })
        return user
    }

    fun newUser(name: String): State.User {
        val state = StandIns.backend.state()
        // A fresh key pair on each call gives a new backend user every time, even when a name
        // repeats.
        val user = state.login(Utils.generateKeyPair().publicKeyHex)
        state.setName(user.uid, name)
        return user
    }

    /**
     * Keyed by activity instance so later steps can pause, stop, restart or destroy what launch
     * built. Entries are never removed, and activities built elsewhere are not in the map, so
     * pauseAndStop skips them.
     */
    private val controllers = mutableMapOf<Activity, ActivityController<out Activity>>()

    fun launch(intent: Intent): Activity {
        // The intent must name its component; the class is loaded by that name and must be an
        // Activity subclass.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers[controller.get()] = controller
        // 100 ms on the main looper lets the new screen's first posted work run before it is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return controller.get()
    }

    /** The launcher, then the tab screen it opens for a signed-in user. */
    fun openTabs(): Activity {
        val ctx = app
        val main = launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        // Waits for the launcher to start the next screen by itself; next then launches that
        // screen and stops the launcher.
        StandIns.waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        return next(main)
    }

    /** The tab screen on its me tab. */
    fun openMeTab(): Activity = openTabs().also {
        StandIns.tap(it, "Me")
        idle()
    }

    fun next(from: Activity): Activity {
        // Consumes the next started intent, stops the screen it came from and launches the new
        // one. It fails loudly if nothing was started.
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        pauseAndStop(from)
        return launch(intent)
    }

    fun nextFromApp(): Activity = launch(shadowOf(app).nextStartedActivity ?: error("nothing started"))

    /**
     * Only peeks, so the intent is still there for a later next.
     */
    fun startedClass(activity: Activity): String? = shadowOf(activity).peekNextStartedActivity()?.component?.className

    fun pauseAndStop(activity: Activity) {
        val c = controllers[activity] ?: return
        // Acts only on an activity that launch built and that is not finishing.
        if (!activity.isFinishing) c.pause().stop()
    }

    /** [top] finished: it goes away and [below] comes back to the front. */
    fun back(top: Activity, below: Activity) {
        // The top screen is paused first, the one below is restarted and resumed, and only then is
        // the top stopped and destroyed. This follows the order Android uses when a screen closes
        // over another.
        val t = controllers[top]!!
        t.pause()
        controllers[below]?.restart()?.resume()
        t.stop().destroy()
        idle()
    }

    /** Every window of [activity]: its own, and dialogs and sheets it opened. */
    fun roots(activity: Activity): List<View> {
        val views = StandIns.windows()
        // The activity's decor view comes first. Any other window counts if its context, unwrapped
        // through ContextWrapper layers, is this very activity.
        return listOf(activity.window.decorView) + views.filter { it !== activity.window.decorView && owner(it.context) === activity }
    }

    private fun owner(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> owner(context.baseContext)
        else -> null
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            out.add(n)
            n.children.forEach { walk(it) }
        }
        // Every Compose root view adds its unmerged semantics tree, walked depth first, so parents
        // come before their children and separate texts inside a merged button can still be found.
        roots(activity).flatMap { StandIns.views(it) }.filterIsInstance<ViewRootForTest>()
            .forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /**
     * A node shows the text when a Text entry, the editable text or a content description entry is
     * exactly equal to it; part of a string never matches.
     */
    private fun SemanticsNode.shows(text: String) =
        config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true ||
            config.getOrNull(SemanticsProperties.EditableText)?.text == text ||
            config.getOrNull(SemanticsProperties.ContentDescription)?.contains(text) == true

    private fun SemanticsNode.clickTarget(): SemanticsNode? {
        var n: SemanticsNode? = this
        // Climbs from the node to the first ancestor with a click action, so a label inside a
        // button taps the button; returns null if no ancestor is clickable.
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        return n
    }

    fun texts(activity: Activity): List<String> = nodes(activity).flatMap { n ->
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList())
    }

    fun shows(activity: Activity, text: String) = nodes(activity).any { it.shows(text) }

    /** Taps the first clickable node that shows [text] (or its nearest clickable ancestor). */
    fun click(activity: Activity, text: String) {
        fun find() = nodes(activity).filter { it.shows(text) }.firstNotNullOfOrNull { it.clickTarget() }
        // Waits up to 5 seconds for a clickable match. The timeout's IllegalStateException is
        // replaced by one listing every text on the screen.
        try { StandIns.waitUntil(5_000) { find() != null } } catch (e: IllegalStateException) {
            error("no clickable \"$text\" on ${activity.javaClass.simpleName}: ${texts(activity)}")
        }
        // Searched again because the tree can be rebuilt while waiting.
        val target = find()!!
        target.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** The clickable parts inside the node tagged [tag], in screen order. */
    fun clickInTag(activity: Activity, tag: String, index: Int) {
        val root = nodes(activity).firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
            ?: error("no $tag on ${activity.javaClass.simpleName}")
        val clickable = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) {
            if (n.config.getOrNull(SemanticsActions.OnClick) != null) clickable.add(n)
            n.children.forEach { walk(it) }
        }
        // Starting from the children leaves the tagged node out even if it is clickable itself.
        root.children.forEach { walk(it) }
        // A negative index counts from the end: -1 is the last clickable part and -2 the one
        // before it.
        val i = if (index < 0) clickable.size + index else index
        clickable[i].config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the [index]th Compose text field. */
    fun type(activity: Activity, index: Int, text: String) {
        // Fields are counted in tree order among nodes with a SetText action across all the
        // activity's windows; an index past the end throws.
        val field = nodes(activity).filter { it.config.getOrNull(SemanticsActions.SetText) != null }[index]
        // SetText replaces the field's whole content.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        idle()
    }

    fun waitFor(activity: Activity, text: String) = try {
        StandIns.waitUntil { shows(activity, text) }
    } catch (e: IllegalStateException) {
        // The timeout error also lists every text on the screen and the latest toast, and keeps
        // the original as its cause.
        throw IllegalStateException("no \"$text\" on ${activity.javaClass.simpleName}: ${texts(activity)}; last toast ${ShadowToast.getTextOfLatestToast()}", e)
    }

    /** The backend, called as [user] (another device). */
    fun call(user: State.User, method: String, path: String, body: Any? = null): JSONObject {
        val request = Request.Builder()
            .url(StandIns.backend.baseUrl() + path)
            .header("Authorization", "Bearer " + user.token)
            .method(method, if (method == "GET") null else JSON.toJSONString(body ?: emptyMap<String, Any>()).toRequestBody("application/json".toMediaType()))
            .build()
        OkHttpClient().newCall(request).execute().use { response ->
            val json = JSON.parseObject(response.body!!.string())
            // The body is parsed before the status is checked. Any status but 200 throws with the
            // backend's msg field, so callers get the JSON only on success.
            if (response.code != 200) throw IllegalStateException(json.getString("msg"))
            return json
        }
    }

    /** Sends [text] from [from]'s own IM client to [to] (kept by the server until [to] connects). */
    fun imText(from: State.User, to: State.User, text: String) {
        // Connects on the loopback host to the port taken from after the colon in the IM server's
        // address.
        Socket("127.0.0.1", StandIns.im.address().substringAfter(':').toInt()).use { socket ->
            val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
            fun send(packet: JSONObject) = socket.getOutputStream().write((packet.toJSONString() + "\n").toByteArray(Charsets.UTF_8))
            // Packets are one JSON object per line; all other types are skipped and the call
            // blocks until the given type arrives.
            fun expect(type: String) { while (JSON.parseObject(reader.readLine()).getString("type") != type) Unit }
            send(JSONObject().fluentPut("type", "connect").fluentPut("uid", from.uid).fluentPut("token", from.token))
            expect("connack")
            // The nanosecond time keeps client_msg_no different between calls.
            send(JSONObject().fluentPut("type", "send").fluentPut("client_msg_no", "vr-" + System.nanoTime())
                .fluentPut("channel_id", to.uid).fluentPut("channel_type", 1)
                .fluentPut("payload", JSONObject().fluentPut("type", 1).fluentPut("content", text)))
            // Waits for sendack before the socket closes, so the server has taken the message.
            expect("sendack")
        }
    }

    /** A second user's phone: the backend through [call], the room through its own LiveKit connection. */
    class OtherUser(val user: State.User) {
        /**
         * Synchronized because the collector adds events from whichever thread emits them while a
         * test reads the list.
         */
        val events: MutableList<RoomEvent> = Collections.synchronizedList(mutableListOf())
        var room: Room? = null
        /**
         * Unconfined dispatch plus an UNDISPATCHED start makes collection begin inside connect,
         * before connecting, so no connection event is missed.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

        fun join(roomNo: String, password: String = ""): JSONObject {
            val join = call(user, "POST", "voiceroom/join", mapOf("room_no" to roomNo, "password" to password))
            connect(join)
            return join
        }

        /**
         * Takes any join or create response that carries livekit_url and token and blocks until
         * connected; room is set only after that.
         */
        fun connect(join: JSONObject) {
            val created = LiveKit.create(app)
            scope.launch(start = CoroutineStart.UNDISPATCHED) { created.events.events.collect { events.add(it) } }
            runBlocking { created.connect(join.getString("livekit_url"), join.getString("token")) }
            room = created
        }

        /**
         * Topics of the data messages received so far, in arrival order; messages without a topic
         * are dropped.
         */
        fun data(): List<String> = events.toList().filterIsInstance<RoomEvent.DataReceived>().mapNotNull { it.topic }

        /**
         * Needs connect to have run first, because room is null until then.
         */
        fun setMic(on: Boolean) = runBlocking { room!!.localParticipant.setMicrophoneEnabled(on) }
    }
}
