/*
 * Builds the chat bubble registered as message type 1. getChatViewItem creates a padded, rounded
 * TextView coloured by direction, setData fills it on each bind, and resetCellListener adds the
 * long-press handling. Views are recycled between messages, so setData resets whatever it may have
 * set for an earlier message.
 */
package com.chat.uikit.chat.provider

import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.uikit.R
import com.chat.uikit.voiceroom.VoiceRoomLinkHelper

/**
 * 文本消息气泡；没有专门视图的消息类型也用它显示其摘要。
 */
class WKTextProvider : WKChatBaseProvider() {

    override fun getItemViewType(): Int = 1

    override fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        val dp = context.resources.displayMetrics.density
        return TextView(context).apply {
            // setData and resetCellListener find the bubble through this ID.
            id = R.id.chatTextTv
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            setPadding((12 * dp).toInt(), (8 * dp).toInt(), (12 * dp).toInt(), (8 * dp).toInt())
            val send = from == WKChatIteMsgFromType.SEND
            setTextColor(ContextCompat.getColor(context, if (send) R.color.chat_bubble_send_text else R.color.chat_bubble_received_text))
            background = GradientDrawable().apply {
                cornerRadius = 12 * dp
                setColor(ContextCompat.getColor(context, if (send) R.color.chat_bubble_send else R.color.chat_bubble_received))
            }
        }
    }

    override fun setData(adapterPosition: Int, parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        val textView = parentView.findViewById<TextView>(R.id.chatTextTv)
        textView.maxWidth = getViewWidth(from, uiChatMsgItemEntity)
        // Falls back to the unknown-message string when there is no content model or no display
        // text.
        textView.text = uiChatMsgItemEntity.wkMsg.baseContentMsgModel?.displayContent
            ?: context.getString(R.string.chat_msg_unknown)
        // 语音房邀请链接：点击气泡进入房间
        val text = textView.text.toString()
        if (VoiceRoomLinkHelper.parseRoomNo(text) != null) {
            textView.setOnClickListener { VoiceRoomLinkHelper.handleUrl(it.context, text) }
        } else {
            // setOnClickListener marks a view clickable even when given null, so the flag is reset
            // explicitly. Otherwise a bubble recycled from an invite message would stay clickable.
            textView.setOnClickListener(null)
            textView.isClickable = false
        }
    }

    override fun resetCellListener(position: Int, parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        // The base listeners are set first, then the long press is added to the bubble itself.
        super.resetCellListener(position, parentView, uiChatMsgItemEntity, from)
        addLongClick(parentView.findViewById(R.id.chatTextTv), uiChatMsgItemEntity)
    }
}
