/*
 * Binds group members to rows of a video-call member picker, each showing an avatar, a display
 * name and a round checkbox. The full bind sets up the checkbox look and state, while the payload
 * bind only refreshes the checked state. A member counts as checked when checked is 1 or when
 * isCanCheck is 0, and only members with isCanCheck 1 get an enabled box.
 */
package com.chat.uikit.group.adapter

import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chat.base.ui.Theme
import com.chat.base.ui.components.AvatarView
import com.chat.base.ui.components.CheckBox
import com.chat.base.utils.AndroidUtilities
import com.chat.uikit.R
import com.chat.uikit.group.GroupMemberEntity
import com.lorvevan.wukongim.entity.WKChannelType

class ChooseVideoCallMemberAdapter : BaseQuickAdapter<GroupMemberEntity, BaseViewHolder>(R.layout.item_choose_video_call_memberes_layout) {
    override fun convert(holder: BaseViewHolder, item: GroupMemberEntity, payloads: List<Any>) {
        super.convert(holder, item, payloads)
        // Takes the member from the first payload rather than from item, so callers must pass the
        // updated GroupMemberEntity as the first payload.
        val member = payloads[0] as GroupMemberEntity
        val checkBox = holder.getView<CheckBox>(R.id.checkBox)
        val isChecked = member.checked == 1 || member.isCanCheck == 0
        checkBox.setChecked(isChecked, true)
        checkBox.setDrawBackground(isChecked)
    }

    override fun convert(holder: BaseViewHolder, item: GroupMemberEntity) {
        val avatarView = holder.getView<AvatarView>(R.id.avatarView)
        avatarView.showAvatar(
            item.member.memberUID,
            WKChannelType.PERSONAL,
            item.member.memberAvatarCacheKey
        )
        // The display name falls back from remark to memberRemark to memberName, taking the first
        // non-empty one.
        var showName = ""
        if (!TextUtils.isEmpty(item.member.remark)) {
            showName = item.member.remark
        }
        if (TextUtils.isEmpty(showName)) {
            showName = item.member.memberRemark
        }
        if (TextUtils.isEmpty(showName))
            showName = item.member.memberName

        holder.setText(R.id.nameTv, showName)
        var isChecked = false
        if (item.checked == 1 || item.isCanCheck == 0)
            isChecked = true

        val checkBox = holder.getView<CheckBox>(R.id.checkBox)
        checkBox.setResId(context, R.mipmap.round_check2)
        checkBox.setDrawBackground(isChecked)
        checkBox.setHasBorder(true)
        checkBox.setBorderColor(
            ContextCompat.getColor(
                context,
                R.color.layoutColor
            )
        )
        checkBox.setSize(24)
        checkBox.setStrokeWidth(AndroidUtilities.dp(2f))
        // Example: isCanCheck 0 with checked 0 gives a ticked, disabled box drawn in the disabled
        // color.
        checkBox.setColor(
            if (item.isCanCheck == 1) Theme.colorAccount else Theme.colorAccountDisable,
            ContextCompat.getColor(context, R.color.white)
        )
        checkBox.setVisibility(View.VISIBLE)
        checkBox.setEnabled(item.isCanCheck == 1)
        checkBox.setChecked(isChecked, true)
    }

}
