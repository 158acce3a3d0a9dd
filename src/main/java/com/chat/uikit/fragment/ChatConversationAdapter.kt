/*
 * Binds one row of the conversation list. Channel details come from the WKIM channel manager by
 * channel ID and type, the preview and time come from the conversation's last message, and the
 * badge shows unreadCount.
 */
package com.chat.uikit.fragment

import android.text.format.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.uikit.R
import com.chat.uikit.databinding.ItemChatConvLayoutBinding
import com.lorvevan.wukongim.WKIM
import com.lorvevan.wukongim.entity.WKConversationMsg
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 会话列表：头像、名称、最后一条消息、时间和未读数。
 */
class ChatConversationAdapter : BaseQuickAdapter<WKConversationMsg, BaseViewHolder>(R.layout.item_chat_conv_layout) {

    override fun convert(holder: BaseViewHolder, item: WKConversationMsg) {
        val binding = ItemChatConvLayoutBinding.bind(holder.itemView)
        val channel = WKIM.getInstance().channelManager.getChannel(item.channelID, item.channelType)
        binding.avatarView.showAvatar(channel.channelID, channel.channelType, channel.avatarCacheKey)
        // The row name falls back from remark to name to the raw channel ID when each is empty.
        binding.nameTv.text = channel.channelRemark.ifEmpty { channel.channelName.ifEmpty { channel.channelID } }
        val msg = item.wkMsg
        // With no last message the preview is blank. A message without a content model shows the
        // generic unknown-message text.
        binding.contentTv.text = when {
            msg == null -> ""
            msg.baseContentMsgModel == null -> context.getString(R.string.chat_msg_unknown)
            else -> msg.baseContentMsgModel.displayContent
        }
        binding.timeTv.text = if (msg == null) "" else {
            // The timestamp is in seconds, so it is multiplied by 1000. Messages from today show
            // only the time, such as "14:05", and older ones show the date.
            val millis = msg.timestamp * 1000
            SimpleDateFormat(if (DateUtils.isToday(millis)) "HH:mm" else "yyyy-MM-dd", Locale.getDefault()).format(Date(millis))
        }
        binding.msgCountTv.setColors(R.color.chat_counter_text, R.color.chat_counter_bg)
        binding.msgCountTv.setCount(item.unreadCount, false)
    }
}
