/*
 * Shows one channel's locally stored messages, with a text box and a toolbar of registered tools.
 * The channel comes from the intent extras, once ImSessionGuard has accepted the id. The list is
 * reloaded from the IM message manager whenever a refresh event for the same channel arrives, and
 * each load clears the conversation's red dot. The refresh listener is registered under a key tied
 * to this instance and removed with it in onDestroy.
 */
package com.chat.uikit.chat

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chat.base.base.WKBaseActivity
import com.chat.base.endpoint.EndpointCategory
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.ChatToolBarMenu
import com.chat.base.utils.ImSessionGuard
import com.chat.base.utils.WKToastUtils
import com.chat.uikit.R
import com.chat.uikit.chat.adapter.WKChatMsgAdapter
import com.chat.uikit.chat.adapter.WKChatToolBarAdapter
import com.chat.uikit.databinding.ActChatLayoutBinding
import com.lorvevan.wukongim.WKIM
import com.lorvevan.wukongim.entity.WKChannel
import com.lorvevan.wukongim.entity.WKChannelType
import com.lorvevan.wukongim.msgmodel.WKTextContent

/**
 * 聊天页面：频道的本地消息、文本输入框和工具栏。
 */
class ChatActivity : WKBaseActivity<ActChatLayoutBinding>() {
    private lateinit var channel: WKChannel
    private lateinit var msgAdapter: WKChatMsgAdapter
    /**
     * The key includes this instance's hashCode, so each open chat screen registers its own
     * listener and onDestroy removes only that one.
     */
    private val refreshKey = "chat_activity_" + hashCode()

    override fun getViewBinding(): ActChatLayoutBinding = ActChatLayoutBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFinishing) return
        val channelId = intent.getStringExtra("channelId")
        // When finishIfInvalid returns false, setup stops here, before channel, the adapters or
        // the listener are set.
        if (!ImSessionGuard.finishIfInvalid(this, channelId)) return
        // A missing channelType extra defaults to PERSONAL.
        channel = WKIM.getInstance().channelManager.getChannel(channelId, intent.getByteExtra("channelType", WKChannelType.PERSONAL))
        // The title falls back from remark to name to id; for example, with an empty remark and
        // name the raw channel id is shown.
        wkVBinding.titleTv.text = channel.channelRemark.ifEmpty { channel.channelName.ifEmpty { channel.channelID } }

        msgAdapter = WKChatMsgAdapter(this)
        wkVBinding.recyclerView.layoutManager = LinearLayoutManager(this)
        wkVBinding.recyclerView.adapter = msgAdapter

        val toolBarAdapter = WKChatToolBarAdapter()
        wkVBinding.toolBarRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        wkVBinding.toolBarRecyclerView.adapter = toolBarAdapter
        // The toolbar holds the chatToolBar entries that return ChatToolBarMenu objects, which
        // include the blind-box entry registered in WKUIKitApplication.
        toolBarAdapter.setList(EndpointManager.getInstance().invokes(EndpointCategory.chatToolBar, null).filterIsInstance<ChatToolBarMenu>())
        // Each tap passes this activity and the current channel to the item's listener.
        toolBarAdapter.setOnItemClickListener { _, _, position ->
            toolBarAdapter.data[position].iChatToolBarListener.onClick(this, channel)
        }
        // An empty toolbar is hidden and takes no space.
        wkVBinding.toolBarRecyclerView.visibility = if (toolBarAdapter.data.isEmpty()) View.GONE else View.VISIBLE

        wkVBinding.sendBtn.setOnClickListener { sendText() }
        // Events for other channels are ignored; a match reloads the list with tipsOrderSeq 0,
        // which scrolls to the last message.
        WKIM.getInstance().msgManager.addOnRefreshMsgListener(refreshKey) { msg ->
            if (msg.channelID == channel.channelID && msg.channelType == channel.channelType) loadMessages(0)
        }
        // A tipsOrderSeq extra makes the first load scroll to that message; without it the value
        // is 0.
        loadMessages(intent.getLongExtra("tipsOrderSeq", 0))
    }

    private fun loadMessages(tipsOrderSeq: Long) {
        msgAdapter.setList(WKIM.getInstance().msgManager.queryWithChannel(channel.channelID, channel.channelType))
        // A positive tipsOrderSeq picks the first message whose messageSeq equals it; 0 or no
        // match gives -1. For example, with seqs 5, 6, 7 and tipsOrderSeq 6 the index is 1.
        val tipsIndex = msgAdapter.data.indexOfFirst { tipsOrderSeq > 0 && it.messageSeq == tipsOrderSeq }
        // Skipped for an empty list, where itemCount - 1 would be -1.
        if (msgAdapter.itemCount > 0) {
            wkVBinding.recyclerView.scrollToPosition(if (tipsIndex >= 0) tipsIndex else msgAdapter.itemCount - 1)
        }
        // Every load sets the unread red dot to 0, including reloads caused by refresh events
        // while the screen is open.
        WKIM.getInstance().conversationManager.updateRedDot(channel.channelID, channel.channelType, 0)
    }

    private fun sendText() {
        val text = wkVBinding.editText.text.toString()
        // Text made only of whitespace is rejected with a toast; other text is sent untrimmed.
        if (text.isBlank()) {
            WKToastUtils.getInstance().showToast(getString(R.string.chat_msg_empty))
            return
        }
        // The list is not changed here; it changes only through loadMessages, for example when the
        // refresh listener runs.
        WKIM.getInstance().msgManager.send(WKTextContent(text), channel)
        wkVBinding.editText.setText("")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removed with the same key that was used to add it.
        WKIM.getInstance().msgManager.removeRefreshMsgListener(refreshKey)
    }
}
