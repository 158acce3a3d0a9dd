/*
 * Runs the blind box gift flow through a chat under Robolectric against the StandIns backend. One
 * test sends boxes from the chat toolbar and opens the claim status after the receiver has
 * claimed. The other test receives a card as an incoming IM message, claims it from the card and
 * then views the status. Backend state is prepared and checked directly through state.boxes, while
 * the app is driven through StandIns and BoxSteps.
 */
package com.chat.uikit.wallet

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.belrerel.chat.StandIns
import com.belrerel.stub.server.ApiException
import com.chat.base.endpoint.EndpointCategory
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.ChatToolBarMenu
import com.chat.uikit.R
import com.chat.uikit.chat.ChatActivity
import com.chat.uikit.wallet.BoxSteps.PIN
import com.chat.uikit.wallet.BoxSteps.app
import com.chat.uikit.wallet.BoxSteps.fill
import com.chat.uikit.wallet.BoxSteps.newUser
import com.chat.uikit.wallet.BoxSteps.shows
import com.chat.uikit.wallet.BoxSteps.signIn
import com.chat.uikit.wallet.BoxSteps.state
import com.chat.uikit.wallet.BoxSteps.tapView
import com.chat.uikit.wallet.BoxSteps.waitFor
import com.chat.uikit.wallet.activity.BlindBoxClaimStatusActivity
import com.chat.uikit.wallet.activity.FragmentWarehouseActivity
import com.chat.uikit.wallet.activity.SendBlindBoxActivity
import com.lorvevan.wukongim.WKIM
import com.lorvevan.wukongim.entity.WKChannelType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class BlindBoxChatJobsTest {

    @Before
    fun setUp() = StandIns.start()

    @After
    fun tearDown() = BoxSteps.drain()

    /**
     * Orders count boxes of box 1 in USDT and pays at once with the test PIN, so the user owns
     * them before the app opens.
     */
    private fun buyBoxes(uid: String, count: Int) {
        val order = state.boxes.order(uid, 1, count, "USDT")
        state.boxes.pay(uid, order.getString("order_id"), PIN)
    }

    /** The chat with [channelId], opened after the main tabs as the app does. */
    private fun openChat(channelId: String): android.app.Activity {
        // The main tabs are launched and followed first; only then is the chat screen launched
        // with the channel extras.
        StandIns.follow(StandIns.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!))
        return StandIns.launch(Intent(app, ChatActivity::class.java).putExtra("channelId", channelId).putExtra("channelType", WKChannelType.PERSONAL))
    }

    private fun cardShown(chat: android.app.Activity, text: String): Boolean {
        // The list is measured and laid out at 400 by 1400 on every check, so rows for newly
        // arrived messages exist as views before the text is searched.
        chat.findViewById<RecyclerView>(R.id.recyclerView).let { it.measure(0, 0); it.layout(0, 0, 400, 1400) }
        return shows(chat, text)
    }

    @Test
    fun sendTwoBoxesIntoAChatWithAClaimLimitAndSeeWhoClaimed() {
        val ann = newUser("Ann")
        val bob = newUser("Bob")
        buyBoxes(ann.uid, 2)
        signIn(ann)
        val chat = openChat(bob.uid)
        val menus = EndpointManager.getInstance().invokes(EndpointCategory.chatToolBar, null).filterIsInstance<ChatToolBarMenu>()
        // The toolbar item's position is the index of the blind_box menu among the registered chat
        // toolbar menus.
        chat.findViewById<RecyclerView>(R.id.toolBarRecyclerView).getChildAt(menus.indexOfFirst { it.sid == "blind_box" }).performClick()
        val send = StandIns.follow(chat)
        assertTrue(send is SendBlindBoxActivity)
        waitFor(send, "Starter Box")
        StandIns.click(send, "Starter Box")
        // Fields 0 and 1 both get 2, which the confirm text reads back as 2 boxes claimable 2
        // times.
        fill(send, 0, "2")
        fill(send, 1, "2")
        StandIns.click(send, "Send")
        waitFor(send, "Send 2 × Starter Box, claimable 2 times?")
        StandIns.click(send, "Confirm")
        StandIns.waitUntil { send.isFinishing }

        StandIns.waitUntil { cardShown(chat, "Starter Box x (2)，可领取(2)次") }
        // The last message stored in the personal channel is the card; its send_id is what the
        // backend uses to name the gift.
        val card = WKIM.getInstance().msgManager.queryWithChannel(bob.uid, WKChannelType.PERSONAL).last().baseContentMsgModel as com.chat.uikit.message.BlindBoxMsg
        val sendId = card.send_id.toInt()
        // The query with 0 is empty for the sender, because both bought boxes went into the gift.
        assertEquals(0, state.boxes.warehouse(ann.uid, 0).size)

        // Bob claims on his device; the sender's card opens the claim status with him in it.
        state.boxes.receive(bob.uid, sendId)
        tapView(chat, "View")
        val status = StandIns.follow(chat)
        assertTrue(status is BlindBoxClaimStatusActivity)
        waitFor(status, "Bob")
        // One claim took one of the two boxes, so 1 is claimed and 1 is left.
        assertTrue(shows(status, "2 boxes: 1 claimed, 1 left"))
    }

    @Test
    fun receiverClaimsFromTheCardOnceAndSeesTheStatus() {
        val ann = newUser("Ann")
        val bob = newUser("Bob")
        buyBoxes(ann.uid, 2)
        // The gift is made on the backend with the same count and limit that the first test types
        // into the form, addressed to the receiver.
        val gift = state.boxes.send(ann.uid, JSONObject().fluentPut("box_id", 1).fluentPut("send_count", 2)
            .fluentPut("claim_limit", 2).fluentPut("expire_hours", 24).fluentPut("receiver_uid", bob.uid).fluentPut("send_type", 1))
        val sendId = gift.getString("send_id")
        signIn(bob)
        val chat = openChat(ann.uid)
        // Built locally only so its encoded fields can form the payload of the incoming message;
        // send_id ties it to the backend gift.
        val card = com.chat.uikit.message.BlindBoxMsg().apply {
            send_id = sendId
            title = "盲盒红包"
            desc = "Starter Box x (2)，可领取(2)次"
        }
        // Ann's message as it arrives from the IM server.
        WKIM.getInstance().msgManager.onReceive(org.json.JSONObject().put("type", "recv").put("from_uid", ann.uid)
            .put("channel_id", ann.uid).put("channel_type", 1).put("client_msg_no", "ann-box")
            .put("message_id", "m1").put("message_seq", 1).put("timestamp", 1)
            .put("payload", card.encodeMsg().put("type", 15)))
        // An unclaimed card offers Claim to its receiver.
        StandIns.waitUntil { cardShown(chat, "Claim") }

        tapView(chat, "Claim")
        StandIns.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // One claim gives one box of the two.
        assertEquals("You got 1 boxes", dialog.findViewById<android.widget.TextView>(R.id.claimDescTv).text.toString())
        dialog.findViewById<android.view.View>(R.id.warehouseBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog's warehouse button starts the fragment warehouse screen.
        assertEquals(FragmentWarehouseActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        assertEquals(1, state.boxes.warehouse(bob.uid, 0).size)

        // The backend refuses a second claim by the same user; after that the card must switch to
        // View.
        assertThrows(ApiException::class.java) { state.boxes.receive(bob.uid, sendId.toInt()) }
        StandIns.waitUntil { cardShown(chat, "View") }
        tapView(chat, "View")
        val status = StandIns.follow(chat)
        // The claimant sees their own entry marked as me in the status list.
        waitFor(status, "Bob (me)")
    }
}
