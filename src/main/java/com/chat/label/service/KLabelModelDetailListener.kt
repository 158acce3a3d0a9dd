/*
 * Fills in a label's members from the local channel cache once a label-detail request returns,
 * then hands the label to the waiting callback. On failure it passes the error code and message
 * along with an empty KLabel.
 */
package com.chat.label.service

import android.text.TextUtils
import com.chat.base.net.IRequestResultListener
import com.chat.label.entity.KLabel
import com.lorvevan.wukongim.WKIM
import com.lorvevan.wukongim.entity.WKChannelType

class KLabelModelDetailListener(private val iLabelDetail: KLabelModel.ILabelDetail):IRequestResultListener<KLabel>{
    override fun onSuccess(result: KLabel) {
        // members must be non-null on success, or the loop throws before onResult is reached. Each
        // member's avatar cache key, name and remark are replaced only by non-empty values from
        // its cached personal channel.
        for (j in result.members!!.indices) {
            val kChannel = WKIM.getInstance().channelManager.getChannel(result.members!![j].uid, WKChannelType.PERSONAL)
            if (kChannel != null) {
                if (!TextUtils.isEmpty(kChannel.avatar)) result.members!![j].avatarCacheKey = kChannel.avatarCacheKey
                if (!TextUtils.isEmpty(kChannel.channelName)) result.members!![j].name = kChannel.channelName
                if (!TextUtils.isEmpty(kChannel.channelRemark)) result.members!![j].remark = kChannel.channelRemark
            }
        }
        iLabelDetail.onResult(200,"",result)
    }

    override fun onFail(code: Int, msg: String?) {
        // msg.toString() turns a null message into the text "null".
        iLabelDetail.onResult(code, msg.toString(), KLabel())
    }
}
