/*
 * Shows recent conversations in a RecyclerView built in code. The list loads once in onViewCreated
 * and again each time the conversation manager fires the listener registered under refreshKey.
 * That listener is removed in onDestroyView, so it lives only as long as the view. Tapping a row
 * opens the chat for that conversation's channel.
 */
package com.chat.uikit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chat.base.endpoint.entity.ChatViewMenu
import com.chat.uikit.chat.manager.ConversationEmptySeedHelper
import com.chat.uikit.chat.manager.WKIMUtils
import com.lorvevan.wukongim.WKIM

/**
 * 「会话」标签：最近会话列表，点击进入聊天。
 */
class ChatFragment : Fragment() {
    /**
     * The adapter belongs to the fragment instance, so a recreated view reattaches the same
     * adapter.
     */
    private val adapter = ChatConversationAdapter()
    /**
     * The same key has to be passed to add and to remove the refresh listener.
     */
    private val refreshKey = "chat_fragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return RecyclerView(requireContext()).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ChatFragment.adapter
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // position indexes the adapter's current data, which is the list last passed to setList.
        adapter.setOnItemClickListener { _, _, position ->
            val conversation = adapter.data[position]
            WKIMUtils.getInstance().startChatActivity(
                ChatViewMenu(requireActivity(), conversation.channelID, conversation.channelType, 0L, false)
            )
        }
        WKIM.getInstance().conversationManager.addOnRefreshMsgListener(refreshKey) { refresh() }
        refresh()
    }

    private fun refresh() {
        val list = WKIM.getInstance().conversationManager.queryAll()
        // 首次使用没有会话时写入一条系统通知，写入后会再次刷新
        if (list.isEmpty() && ConversationEmptySeedHelper.trySeedSystemNoticeIfDbEmpty(context)) return
        // Replaces the whole list on every refresh, not merging changes.
        adapter.setList(list)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        WKIM.getInstance().conversationManager.removeOnRefreshMsgListener(refreshKey)
    }
}
