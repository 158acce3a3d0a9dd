/*
 * Shows chat messages in a RecyclerView and lets the provider registered for each message type
 * draw its view, falling back to type 1 when none is registered. getItemViewType packs the type
 * and the direction into one int. onCreateViewHolder unpacks it to build a full-width row aligned
 * to the end for own messages and to the start for others. onBindViewHolder then has the holder's
 * provider fill the row and attach its listeners.
 */
package com.chat.uikit.chat.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.chat.base.config.WKConfig
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKMsgItemViewManager
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.lorvevan.wukongim.entity.WKMsg

/**
 * 聊天消息列表：每条消息由其类型的 provider 绘制，自己发的靠右，收到的靠左。
 */
class WKChatMsgAdapter(private val context: Context) : RecyclerView.Adapter<WKChatMsgAdapter.MsgViewHolder>() {
    val data = ArrayList<WKMsg>()

    class MsgViewHolder(itemView: View, val provider: WKChatBaseProvider, val from: WKChatIteMsgFromType) :
        RecyclerView.ViewHolder(itemView)

    fun setList(list: List<WKMsg>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    private fun provider(type: Int): WKChatBaseProvider {
        val manager = WKMsgItemViewManager.getInstance()
        return (manager.getItemViewProvider(type) ?: manager.getItemViewProvider(1)).also { it.context = context }
    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int {
        val msg = data[position]
        // Unregistered types are mapped to 1 here as well, so they share view holders with the
        // fallback provider chosen in provider().
        val type = if (WKMsgItemViewManager.getInstance().getItemViewProvider(msg.type) != null) msg.type else 1
        val from = if (msg.fromUID == WKConfig.getInstance().uid) WKChatIteMsgFromType.SEND else WKChatIteMsgFromType.RECEIVED
        // Each type gets two slots. Type 3 with direction ordinal 1 gives 7, and
        // onCreateViewHolder recovers 7 % 2 = 1 and 7 / 2 = 3. This relies on the direction
        // ordinal being 0 or 1.
        return type * 2 + from.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MsgViewHolder {
        val from = WKChatIteMsgFromType.values()[viewType % 2]
        val provider = provider(viewType / 2)
        val dp = context.resources.displayMetrics.density
        val row = LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = if (from == WKChatIteMsgFromType.SEND) Gravity.END else Gravity.START
            // Converts 12 dp side padding and 4 dp vertical padding to pixels; at density 2.0 that
            // is 24 px and 8 px.
            setPadding((12 * dp).toInt(), (4 * dp).toInt(), (12 * dp).toInt(), (4 * dp).toInt())
        }
        row.addView(provider.getChatViewItem(row, from))
        return MsgViewHolder(row, provider, from)
    }

    override fun onBindViewHolder(holder: MsgViewHolder, position: Int) {
        val entity = WKUIChatMsgItemEntity(data[position])
        holder.provider.setData(position, holder.itemView, entity, holder.from)
        holder.provider.resetCellListener(position, holder.itemView, entity, holder.from)
    }
}
