/*
 * Renders a chat message item for a blind-box gift and handles claiming it. setData fills the card
 * from the BlindBoxMsg content and wires the button. A sender's button opens the claim-status
 * page; a receiver's button opens that page or starts a claim, depending on the message's claimed
 * flag. A claim runs on a main-thread coroutine scope, calls the repository on the IO dispatcher,
 * marks the message as claimed in the IM store and then shows a reward dialog. The content
 * object's claimed field is shared between the click listener and markAsClaimed, so a claim
 * changes what later clicks do.
 */
package com.chat.uikit.chat.provider

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.chat.base.msgitem.WKChatBaseProvider
import com.chat.base.msgitem.WKChatIteMsgFromType
import com.chat.base.msgitem.WKUIChatMsgItemEntity
import com.chat.uikit.R
import com.chat.uikit.message.BlindBoxMsg
import com.chat.uikit.wallet.activity.BlindBoxClaimStatusActivity
import com.chat.uikit.wallet.activity.FragmentWarehouseActivity
import com.chat.uikit.wallet.repository.BlindBoxRepository
import com.lorvevan.wukongim.WKIM
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WKBlindBoxProvider : WKChatBaseProvider() {

    /** Made on the first claim, not at application start, so the API client reads the server setting then. */
    val repository by lazy { BlindBoxRepository() }
    /**
     * Main dispatcher so the coroutine can touch views directly between IO calls; SupervisorJob
     * keeps one failed claim from cancelling the other claims running in this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun getChatViewItem(parentView: ViewGroup, from: WKChatIteMsgFromType): View {
        // Inflated without attaching, with the parent given only so the layout's root params
        // resolve against it.
        return LayoutInflater.from(context)
            .inflate(R.layout.chat_item_blind_box, parentView, false)
    }

    override fun setData(adapterPosition: Int, parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        val cardView = parentView.findViewById<LinearLayout>(R.id.blindBoxCardView)
        cardView.layoutParams.width = getViewWidth(from, uiChatMsgItemEntity)

        val wkMsg = uiChatMsgItemEntity.wkMsg
        val content = wkMsg.baseContentMsgModel as BlindBoxMsg
        
        val titleTv = parentView.findViewById<TextView>(R.id.blindBoxTitleTv)
        val subTitleTv = parentView.findViewById<TextView>(R.id.blindBoxSubtitleTv)
        val claimBtn = parentView.findViewById<TextView>(R.id.claimBtn)
        // Cell views are reused, so the tag records which message the button currently belongs to;
        // claimBlindBox compares it before editing the button after its network calls finish.
        claimBtn.tag = wkMsg.clientMsgNO
        
        // 标题用 API 返回的 title，为空则用国际化默认值
        val title = if (content.title.isNotEmpty()) {
            context.getString(R.string.blind_box_claim_title_with_name, content.title)
        } else {
            context.getString(R.string.blind_box_claim_title)
        }
        titleTv.text = title
        
        // 副标题用 API 返回的 desc，为空则用国际化默认值
        val subtitle = content.desc.ifEmpty { context.getString(R.string.blind_box_claim_subtitle) }
        subTitleTv.text = subtitle

        // The sender cannot claim their own box, so the button only opens the status page.
        if (from == WKChatIteMsgFromType.SEND) {
            claimBtn.visibility = View.VISIBLE
            claimBtn.text = context.getString(R.string.blind_box_view_btn)
            claimBtn.isEnabled = true
            claimBtn.alpha = 1f

            claimBtn.setOnClickListener {
                navigateToClaimStatus(content.send_id)
            }
        } else {
            claimBtn.visibility = View.VISIBLE

            // Both states leave the button enabled at full alpha; only the label differs, and the
            // click listener decides the action.
            if (content.claimed == 1) {
                // 已領取：按鈕顯示為查看狀態，點擊不會再觸發領取
                claimBtn.text = context.getString(R.string.blind_box_view_btn)
                claimBtn.isEnabled = true
                claimBtn.alpha = 1f
            } else {
                claimBtn.text = context.getString(R.string.blind_box_claim_btn)
                claimBtn.isEnabled = true
                claimBtn.alpha = 1f
            }

            // content.claimed is read when the click happens, not at bind time, so after
            // markAsClaimed sets it to 1 a second tap on the same bound cell opens the status page
            // instead of claiming again.
            claimBtn.setOnClickListener {
                if (content.claimed == 1) {
                    // 已领取：跳转到领取状态页
                    navigateToClaimStatus(content.send_id)
                } else {
                    // 未领取：执行领取逻辑
                    claimBlindBox(content, wkMsg.clientMsgNO, claimBtn, adapterPosition)
                }
            }
        }
    }

    private fun claimBlindBox(
        content: BlindBoxMsg,
        clientMsgNo: String,
        claimBtn: TextView,
        position: Int
    ) {
        // Disabled before the request starts so repeated taps cannot send a second claim while one
        // is running.
        claimBtn.isEnabled = false
        claimBtn.text = context.getString(R.string.blind_box_claiming)

        scope.launch {
            try {
                // 查詢 API 確認是否真的可以領取
                val claimStatus = withContext(Dispatchers.IO) {
                    repository.getClaimStatus(content.send_id)
                }

                // 若 API 回傳不可領取，直接更新本地狀態
                if (claimStatus.status != 0) {
                    markAsClaimed(content, clientMsgNo)
                    if (claimBtn.tag == clientMsgNo) {
                        claimBtn.text = context.getString(R.string.blind_box_view_btn)
                        claimBtn.isEnabled = true
                    }
                    return@launch
                }

                // 可領取：執行領取
                val sendId = content.send_id.toIntOrNull() ?: 0
                val response = withContext(Dispatchers.IO) {
                    repository.receiveBlindBox(sendId)
                }

                // 領取成功：更新本地消息狀態
                markAsClaimed(content, clientMsgNo)
                // If the cell was rebound to another message while the request ran, the tag no
                // longer matches and the button is left to that message.
                if (claimBtn.tag == clientMsgNo) {
                    claimBtn.text = context.getString(R.string.blind_box_view_btn)
                    claimBtn.isEnabled = true
                }

                // 显示领取成功弹框
                showClaimDialog(response.claimCount, response.boxName)
            } catch (e: Exception) {
                e.printStackTrace()
                if (claimBtn.tag == clientMsgNo) {
                    claimBtn.isEnabled = true
                    claimBtn.text = context.getString(R.string.blind_box_claim_btn)
                    // Alpha is reset too, because the bind paths set it to 1f and it is restored
                    // here to that same value.
                    claimBtn.alpha = 1f
                }
                Toast.makeText(context, context.getString(R.string.blind_box_claim_fail), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** 跳转到盲盒领取状态页 */
    private fun navigateToClaimStatus(sendId: String) {
        val intent = Intent(context, BlindBoxClaimStatusActivity::class.java)
        intent.putExtra("send_id", sendId)
        context.startActivity(intent)
    }

    /**
     * Setting the field on the same object the click listener captured keeps that listener's next
     * tap consistent with the stored message.
     */
    private fun markAsClaimed(content: BlindBoxMsg, clientMsgNo: String) {
        content.claimed = 1

        // 更新本地消息内容
        WKIM.getInstance().msgManager.updateContentAndRefresh(
            clientMsgNo,
            content,
            false
        )
    }

    /**
     * The dialog window is made transparent and full-screen, so the layout's root frame covers the
     * screen and acts as the dismissable background.
     */
    private fun showClaimDialog(claimedCount: Int, boxName: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_blind_box_claim)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        dialog.setCancelable(true)

        val titleTv = dialog.findViewById<TextView>(R.id.claimTitleTv)
        val descTv = dialog.findViewById<TextView>(R.id.claimDescTv)
        val closeBtn = dialog.findViewById<ImageView>(R.id.closeBtn)
        val warehouseBtn = dialog.findViewById<TextView>(R.id.warehouseBtn)

        // An empty box name falls back to the default title; claimedCount is formatted into the
        // description string.
        titleTv.text = boxName.ifEmpty { context.getString(R.string.blind_box_claim_dialog_title) }
        descTv.text = context.getString(R.string.blind_box_claim_dialog_desc, claimedCount)

        closeBtn.setOnClickListener { dialog.dismiss() }

        warehouseBtn.setOnClickListener {
            dialog.dismiss()
            // The dialog is dismissed before leaving, so it does not stay open behind the
            // warehouse screen.
            context.startActivity(Intent(context, FragmentWarehouseActivity::class.java))
        }

        // 点击背景关闭
        val frRoot = dialog.findViewById<FrameLayout>(R.id.fr_root)
        frRoot.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    override fun getItemViewType(): Int {
        return 15
    }

    /**
     * The long-click handler goes on the inner content layout, after the base class has reset its
     * own cell listeners.
     */
    override fun resetCellListener(position: Int, parentView: View, uiChatMsgItemEntity: WKUIChatMsgItemEntity, from: WKChatIteMsgFromType) {
        super.resetCellListener(position, parentView, uiChatMsgItemEntity, from)
        val contentLayout = parentView.findViewById<RelativeLayout>(R.id.blindBoxContentLayout)
        addLongClick(contentLayout, uiChatMsgItemEntity)
    }
}
