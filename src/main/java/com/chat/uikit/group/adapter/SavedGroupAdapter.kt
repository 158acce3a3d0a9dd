/*
 * Shows saved groups with their remark, or their name when the remark is empty, next to a group
 * avatar. A long press on a row opens a popup with one delete item, which removes that group from
 * this adapter's data.
 */
package com.chat.uikit.group.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.entity.PopupMenuItem
import com.chat.base.ui.components.AvatarView
import com.chat.base.utils.WKDialogUtils
import com.chat.uikit.R
import com.chat.uikit.group.GroupEntity

/**
 *群聊
 **/
class SavedGroupAdapter : BaseQuickAdapter<GroupEntity, BaseViewHolder>(R.layout.item_group_layout) {
    override fun convert(holder: BaseViewHolder, item: GroupEntity) {
        holder.setText(R.id.nameTv, if (TextUtils.isEmpty(item.remark)) item.name else item.remark)
        val avatarView = holder.getView<AvatarView>(R.id.avatarView)
        // channel type 2: group
        avatarView.showAvatar(item.group_no, 2.toByte(), item.avatar)
        val items = ArrayList<PopupMenuItem>()
        // A new menu is built on every bind, so the delete action captures the group bound to this
        // row at that moment.
        items.add(PopupMenuItem(context.getString(R.string.delete), 0, object : PopupMenuItem.IClick {
            override fun onClick() {
                this@SavedGroupAdapter.remove(item)
            }
        }))

        WKDialogUtils.getInstance().setViewLongClickPopup(holder.getView(R.id.contentLayout), items)
    }
}
