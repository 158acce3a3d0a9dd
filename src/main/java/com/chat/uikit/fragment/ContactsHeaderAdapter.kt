/*
 * Binds each contacts header menu entry to a row with its icon and label. The badge counter shows
 * only when the badge number is positive, and the avatar section shows only when the entry carries
 * a uid. The end divider view is hidden on every row except the last.
 */
package com.chat.uikit.fragment

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.endpoint.entity.ContactsMenu
import com.chat.base.ui.components.AvatarView
import com.chat.base.ui.components.CounterView
import com.chat.uikit.R
import com.lorvevan.wukongim.entity.WKChannelType

class ContactsHeaderAdapter : BaseQuickAdapter<ContactsMenu, BaseViewHolder>(R.layout.item_contacts_header_layout) {

    override fun convert(holder: BaseViewHolder, item: ContactsMenu) {
        holder.setImageResource(R.id.imageView,item.imgResourceID)
        holder.setText(R.id.nameTv,item.text)
        val msgCountTv = holder.getView<CounterView>(R.id.msgCountTv)
        msgCountTv.setColors(R.color.white, R.color.reminderColor)
        msgCountTv.setCount(item.badgeNum,true)
        msgCountTv.visibility = if (item.badgeNum>0) View.VISIBLE else View.GONE
        val avatarView = holder.getView<AvatarView>(R.id.avatarView)
        avatarView.setSize(40f,20f)
        // TextUtils.isEmpty treats both a null and an empty uid as no user.
        if(!TextUtils.isEmpty(item.uid)){
            holder.setVisible(R.id.userLayout,true)
            holder.setVisible(R.id.dotIv,true)
            avatarView.showAvatar(item.uid, WKChannelType.PERSONAL)
        }else{
            holder.setVisible(R.id.userLayout,false)
        }
        // With three rows, rows 0 and 1 differ from data.size - 1 and lose endView, while row 2
        // keeps it.
        holder.setGone(R.id.endView,holder.bindingAdapterPosition!=data.size-1)
    }
}
