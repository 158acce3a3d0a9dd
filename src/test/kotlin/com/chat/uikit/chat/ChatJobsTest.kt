/*
 * Exercises chat features against StandIns' backend and IM server: the seeded first conversation,
 * a message from and back to another user, ping keepalive and reconnect, per-chat Nostr keys,
 * prohibited word sync, the choose-chat endpoint, tool bar entries and content type decoding.
 * signIn creates a backend user and saves its uid and token in WKConfig, so openTabs reaches
 * TabActivity through the launcher. ImClient plays a second user over a raw socket with
 * newline-delimited JSON packets. advance moves the paused main looper's clock, which drives the
 * app's timed work.
 */
package com.chat.uikit.chat

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.alibaba.fastjson.JSONObject
import com.belrerel.chat.StandIns
import com.belrerel.stub.server.State
import com.chat.base.config.WKConfig
import com.chat.base.endpoint.EndpointCategory
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.ChatToolBarMenu
import com.chat.base.endpoint.entity.ChatChooseContacts
import com.chat.base.endpoint.entity.ChooseChatMenu
import com.chat.base.entity.UserInfoEntity
import com.chat.base.nostr.Utils
import com.chat.uikit.R
import com.chat.uikit.TabActivity
import com.chat.uikit.chat.manager.NostrKeyManager
import com.chat.uikit.db.ProhibitWordDB
import com.chat.uikit.message.BlindBoxMsg
import com.chat.uikit.message.ProhibitWordModel
import com.lorvevan.wukongim.WKIM
import com.lorvevan.wukongim.entity.WKChannel
import com.lorvevan.wukongim.entity.WKChannelType
import com.lorvevan.wukongim.entity.WKMsg
import com.lorvevan.wukongim.message.WKConnection
import com.lorvevan.wukongim.msgmodel.WKTextContent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {

    @Before
    fun setUp() = StandIns.start()

    /**
     * This is a getter, so each use fetches the current test's application context.
     */
    private val ctx get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The returned user carries the uid and token that ImClient or assertions need later.
     */
    private fun signIn(name: String): State.User {
        val user = StandIns.backend.state().login(Utils.generateKeyPair().publicKeyHex)
        StandIns.backend.state().setName(user.uid, name)
        WKConfig.getInstance().saveUserInfo(UserInfoEntity().apply { uid = user.uid; token = user.token; this.name = name })
        return user
    }

    /**
     * The cast fails the test if the launcher lands anywhere but the tabs, for example when no
     * token was saved.
     */
    private fun openTabs(): TabActivity =
        StandIns.follow(StandIns.launch(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)) as TabActivity

    /** Another user's IM client on the stand-in, speaking the same line protocol. */
    private class ImClient(user: State.User) : AutoCloseable {
        private val socket = Socket("127.0.0.1", StandIns.im.address().substringAfter(':').toInt())
        /**
         * The reader thread fills this queue, and expect drains it.
         */
        private val packets = LinkedBlockingQueue<JSONObject>()

        init {
            val reader = BufferedReader(InputStreamReader(socket.getInputStream(), Charsets.UTF_8))
            // The daemon thread parses each received line as one JSON packet and does not keep the
            // JVM alive after the test.
            Thread { reader.lineSequence().forEach { packets.add(JSONObject.parseObject(it)) } }.apply { isDaemon = true }.start()
            // The connect packet must come first. The constructor returns only after a connack
            // with status 0.
            send(JSONObject().fluentPut("type", "connect").fluentPut("uid", user.uid).fluentPut("token", user.token))
            assertEquals(0, expect("connack").getIntValue("status"))
        }

        fun send(packet: JSONObject) {
            // Each packet is one JSON text followed by "\n", the same framing the reader thread
            // splits on.
            socket.getOutputStream().write((packet.toJSONString() + "\n").toByteArray(Charsets.UTF_8))
        }

        fun expect(type: String): JSONObject {
            var packet: JSONObject? = null
            // While waiting, packets of any other type are taken off the queue and dropped.
            // Callers must therefore expect types in the order they arrive.
            StandIns.waitUntil { packet = packets.poll()?.takeIf { it.getString("type") == type }; packet != null }
            return packet!!
        }

        override fun close() = socket.close()
    }

    /**
     * idleFor moves the paused main looper's clock forward by the given seconds and runs the tasks
     * that come due.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun chatsTabShowsSeededNoticeOnFirstUse() {
        signIn("Dana")
        val tab = openTabs()
        val notice = tab.getString(R.string.conversation_empty_seed_notice)
        StandIns.waitUntil { StandIns.texts(tab).contains(notice) }
        // "u_10000" is the seeded conversation's channel, shown beside the notice.
        assertTrue(StandIns.texts(tab).contains("u_10000"))

        // A second start finds the conversation and seeds nothing more.
        val again = openTabs()
        StandIns.waitUntil { StandIns.texts(again).contains(notice) }
        // Exactly one conversation and one message exist after two starts, so the seeding did not
        // run again.
        assertEquals(1, WKIM.getInstance().conversationManager.queryAll().size)
        assertEquals(1, WKIM.getInstance().msgManager.queryWithChannel("u_10000", WKChannelType.PERSONAL).size)
    }

    @Test
    fun messageFromAnotherUserShowsUnreadOpensAndTheAnswerReachesThem() {
        val me = signIn("Erin")
        val other = StandIns.backend.state().login(Utils.generateKeyPair().publicKeyHex)
        // use closes Bob's socket when the block ends, even if an assertion fails.
        ImClient(other).use { bob ->
            // Sent while I am offline: the server keeps it until I connect.
            bob.send(JSONObject().fluentPut("type", "send").fluentPut("client_msg_no", "bob-1")
                .fluentPut("channel_id", me.uid).fluentPut("channel_type", 1)
                .fluentPut("payload", JSONObject().fluentPut("type", 1).fluentPut("content", "hello Erin")))
            // A sendack status of 0 means the server accepted the message although the recipient
            // was offline.
            assertEquals(0, bob.expect("sendack").getIntValue("status"))

            val tab = openTabs()
            StandIns.waitUntil { StandIns.texts(tab).contains("hello Erin") }
            val texts = StandIns.texts(tab)
            assertTrue(texts.contains(other.uid))
            // "1" is the unread count shown on the conversation row.
            assertTrue(texts.contains("1"))

            StandIns.tap(tab, other.uid)
            val chat = StandIns.follow(tab) as ChatActivity
            StandIns.waitUntil { StandIns.texts(chat).contains("hello Erin") }
            // Opening the chat sets the conversation's unread count back to 0.
            assertEquals(0, WKIM.getInstance().conversationManager.queryAll().first { it.channelID == other.uid }.unreadCount)

            StandIns.type(chat, "   ")
            StandIns.tap(chat, "Send")
            assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast())

            StandIns.type(chat, "hi Bob")
            StandIns.tap(chat, "Send")
            // Bob receives the reply as a recv packet carrying the sender's uid and a type 1
            // payload with the text.
            val recv = bob.expect("recv")
            assertEquals(me.uid, recv.getString("from_uid"))
            assertEquals("hi Bob", recv.getJSONObject("payload").getString("content"))
            assertEquals(1, recv.getJSONObject("payload").getIntValue("type"))
            StandIns.waitUntil { StandIns.texts(chat).contains("hi Bob") }
            // The stored message reaches STATUS_SUCCESS only after the send completes. The wait
            // covers that delay.
            StandIns.waitUntil { WKIM.getInstance().msgManager.queryWithChannel(other.uid, WKChannelType.PERSONAL).last().status == WKMsg.STATUS_SUCCESS }
        }
    }

    @Test
    fun pingsKeepTheLinkAndMissedPongsReconnectOnceTheServerIsBack() {
        val me = signIn("Finn")
        openTabs()
        val connection = WKConnection.getInstance()
        // lastMsgTime at or after lastPingSentTime means something arrived after the first ping,
        // so the link has been answered at least once.
        StandIns.waitUntil { connection.isConnected && connection.lastPingSentTime > 0 && connection.lastMsgTime >= connection.lastPingSentTime }

        val pings = StandIns.im.pings()
        // One minute of looper time must produce exactly one more ping, and that ping must be
        // answered.
        advance(60)
        StandIns.waitUntil { StandIns.im.pings() == pings + 1 && connection.lastMsgTime >= connection.lastPingSentTime }
        assertTrue(connection.isConnected)

        StandIns.im.stop()
        // Stopping the server drops the link, and the client notices.
        StandIns.waitUntil { !connection.isConnected }
        // One unanswered ping, then two missed pongs force a reconnect, which fails while the server is gone.
        repeat(3) { advance(60); StandIns.waitUntil { true } }
        // Three more minutes with the server gone still leave the client disconnected.
        assertFalse(connection.isConnected)

        // Once the server is back, the next reconnect can succeed, and the server then reports the
        // user online.
        StandIns.im.start()
        repeat(2) { advance(60); StandIns.waitUntil { true } }
        // The reconnect runs on the app's timers: the clock moves on while it is awaited.
        StandIns.waitUntil { advance(1); connection.isConnected && StandIns.im.isOnline(me.uid) }
    }

    @Test
    fun nostrKeysAreSavedReadAndDeletedPerChat() {
        val me = signIn("Gus")
        openTabs()
        val keys = NostrKeyManager.getInstance()
        val first = Utils.generateKeyPair()
        // Keys are stored per channel id and channel type; 1 is the type used here.
        keys.saveKey("u_peer", 1, first.privateKeyHex, first.publicKeyHex)
        assertArrayEquals(arrayOf(first.privateKeyHex, first.publicKeyHex), keys.getKey("u_peer", 1))
        // The same channel id with another type has no key.
        assertNull(keys.getKey("u_peer", 2))

        val second = Utils.generateKeyPair()
        // Saving again for the same channel replaces the earlier pair.
        keys.saveKey("u_peer", 1, second.privateKeyHex, second.publicKeyHex)
        assertArrayEquals(arrayOf(second.privateKeyHex, second.publicKeyHex), keys.getKey("u_peer", 1))
        // The keys live in the signed-in user's database file, named from the uid as
        // "wk_<uid>.db".
        assertTrue(ctx.getDatabasePath("wk_${me.uid}.db").exists())

        keys.deleteKey("u_peer", 1)
        assertNull(keys.getKey("u_peer", 1))
    }

    @Test
    fun prohibitedWordsSyncAfterSignInThenOnlyTheChanges() {
        signIn("Hana")
        openTabs()
        // These three words are the backend's initial list. They arrive after sign-in without an
        // explicit sync call.
        StandIns.waitUntil { ProhibitWordDB.getInstance().all.map { it.content }.containsAll(listOf("fraud", "scam link", "sell account")) }

        val words = StandIns.backend.state().prohibitWords
        words.add("phishing")
        // The id of "fraud" is looked up in the server's full list (everything since version 0)
        // and then deleted there.
        words.delete(words.since(0).map { it as JSONObject }.first { it.getString("content") == "fraud" }.getLongValue("id"))
        ProhibitWordModel.instance.sync()
        // The deleted word must disappear locally, so sync applies deletions as well as additions.
        StandIns.waitUntil { ProhibitWordModel.instance.getAll().none { it.content == "fraud" } }
        val contents = ProhibitWordModel.instance.getAll().map { it.content }
        assertTrue(contents.contains("phishing") && contents.contains("scam link") && contents.contains("sell account"))
        // After the sync, the local maxVersion equals the highest version on the server.
        assertEquals(words.since(0).maxOf { (it as JSONObject).getLongValue("version") }, ProhibitWordDB.getInstance().maxVersion)
    }

    @Test
    fun chooseChatHandsTheChosenChannelsBack() {
        signIn("Ivy")
        val tab = openTabs()
        StandIns.waitUntil { WKIM.getInstance().conversationManager.queryAll().isNotEmpty() }
        var chosen: List<WKChannel>? = null
        // The endpoint receives the menu with a callback that records the chosen channels and a
        // text message to show.
        EndpointManager.getInstance().invoke("chat_show_choose_chat",
            ChooseChatMenu(ChatChooseContacts { chosen = it }, WKTextContent("join my room")))
        // The endpoint starts its activity from the application context, so the intent is read
        // from the application's shadow.
        val choose = StandIns.launch(shadowOf(ctx as android.app.Application).nextStartedActivity) 
        assertTrue(StandIns.texts(choose).contains("join my room"))
        StandIns.click(choose, "u_10000")
        StandIns.click(choose, "Send")
        // Only the tapped "u_10000" channel is handed back.
        assertEquals(listOf("u_10000"), chosen!!.map { it.channelID })
        assertTrue(choose.isFinishing)
        // Choosing finishes only the chooser page, not the tabs.
        assertTrue(tab.isFinishing.not())
    }

    @Test
    fun chatPageListsTheRegisteredToolBarEntries() {
        signIn("Jon")
        val tab = openTabs()
        StandIns.waitUntil { WKIM.getInstance().conversationManager.queryAll().isNotEmpty() }
        var clicked: WKChannel? = null
        // The factory gives a menu whose click handler records the channel the chat page was
        // opened for.
        EndpointManager.getInstance().setMethod("test_tool", EndpointCategory.chatToolBar, 1) {
            ChatToolBarMenu("test_tool", android.R.drawable.ic_menu_add) { _, channel -> clicked = channel }
        }
        try {
            StandIns.tap(tab, "u_10000")
            val chat = StandIns.follow(tab) as ChatActivity
            val toolBar = chat.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.toolBarRecyclerView)
            // Other areas register their own entries (the blind box one) beside this one.
            val index = EndpointManager.getInstance().invokes(EndpointCategory.chatToolBar, null)
                .filterIsInstance<ChatToolBarMenu>().indexOfFirst { it.sid == "test_tool" }
            // The position comes from the registry's own order of chatToolBar entries. The test
            // relies on the tool bar listing them in that same order.
            StandIns.waitUntil { toolBar.childCount > index }
            toolBar.getChildAt(index).performClick()
            assertEquals("u_10000", clicked!!.channelID)
        } finally {
            // EndpointManager is reached through getInstance, so the entry is removed even on
            // failure to keep it out of later tests.
            EndpointManager.getInstance().remove("test_tool")
        }
    }

    @Test
    fun contentTypesDecodeThroughTheRegistry() {
        val me = signIn("Kim")
        val other = StandIns.backend.state().login(Utils.generateKeyPair().publicKeyHex)
        // Registering BlindBoxMsg lets payloads of type 15 decode into it.
        WKIM.getInstance().msgManager.registerContentMsg(BlindBoxMsg::class.java)
        val tab = openTabs()
        ImClient(other).use { bob ->
            fun send(no: String, payload: JSONObject) = bob.send(JSONObject().fluentPut("type", "send")
                .fluentPut("client_msg_no", no).fluentPut("channel_id", me.uid).fluentPut("channel_type", 1).fluentPut("payload", payload))
            send("bob-box", JSONObject().fluentPut("type", 15).fluentPut("send_id", "42").fluentPut("title", "Gold"))
            StandIns.waitUntil { StandIns.texts(tab).contains("[🎁盲盒]") }
            // Type 99 is not registered. Its row reads "[Unsupported message]" and its content
            // model stays null.
            send("bob-odd", JSONObject().fluentPut("type", 99).fluentPut("content", "?"))
            StandIns.waitUntil { StandIns.texts(tab).contains("[Unsupported message]") }
        }
        val msgs = WKIM.getInstance().msgManager.queryWithChannel(other.uid, WKChannelType.PERSONAL)
        // The decoded model keeps the payload's send_id and title fields.
        val box = msgs.first { it.clientMsgNO == "bob-box" }.baseContentMsgModel as BlindBoxMsg
        assertEquals("42", box.send_id)
        assertEquals("Gold", box.title)
        assertNull(msgs.first { it.clientMsgNO == "bob-odd" }.baseContentMsgModel)
    }
}
