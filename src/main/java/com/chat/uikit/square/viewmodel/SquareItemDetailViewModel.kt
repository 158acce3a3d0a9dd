/*
 * Drives an escrow-item detail screen through LiveData fields that the UI observes. fetchDetail
 * loads the item from the repository and then, in the same coroutine, looks up the seller's online
 * state through a callback API wrapped as a suspend call. Buying runs in a fixed order:
 * startEscrow blocks the seller's own item and any item whose status is not 1, then raises the
 * security dialog; showPinInput swaps that dialog for the PIN dialog; placeOrder submits the order
 * with the PIN. orderSuccess, needSetChatPwd and escrowBlockedMessage stay set until their clear
 * methods reset them.
 */
package com.chat.uikit.square.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.config.WKConfig
import com.chat.uikit.enity.GuaranteeItem
import com.chat.uikit.enity.OnlineUser
import com.chat.uikit.square.repository.GuaranteeRepository
import com.chat.uikit.user.service.UserModel
import com.chat.uikit.utils.ApiException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

// 担保广场商品详情ViewModel
class SquareItemDetailViewModel(
    private val repo: GuaranteeRepository = GuaranteeRepository()
) : ViewModel() {

    companion object {
        /**
         * Order failure status that placeOrder handles apart from the others, sending the user to
         * set a PIN instead of showing an error.
         */
        private const val CHAT_PWD_NOT_SET_STATUS = 4031
    }

    private val _item = MutableLiveData<GuaranteeItem?>(null)
    val item: LiveData<GuaranteeItem?> = _item

    private val _loading = MutableLiveData<Boolean>(false)
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    private val _sellerOnline = MutableLiveData<Boolean>(false)
    val sellerOnline: LiveData<Boolean> = _sellerOnline

    private val _sellerLastOffline = MutableLiveData<Int>(0)
    val sellerLastOffline: LiveData<Int> = _sellerLastOffline

    // 显示二次安全验证弹窗
    private val _showSecurityDialog = MutableLiveData<Boolean>(false)
    val showSecurityDialog: LiveData<Boolean> = _showSecurityDialog

    // 显示PIN码输入弹窗
    private val _showPinDialog = MutableLiveData<Boolean>(false)
    val showPinDialog: LiveData<Boolean> = _showPinDialog

    // 下单中
    private val _ordering = MutableLiveData<Boolean>(false)
    val ordering: LiveData<Boolean> = _ordering

    // 下单失败
    private val _orderError = MutableLiveData<String?>(null)
    val orderError: LiveData<String?> = _orderError

    // 下单成功
    private val _orderSuccess = MutableLiveData<Boolean>(false)
    val orderSuccess: LiveData<Boolean> = _orderSuccess

    // 需要设置PIN码
    private val _needSetChatPwd = MutableLiveData<Boolean>(false)
    val needSetChatPwd: LiveData<Boolean> = _needSetChatPwd

    private val _escrowBlockedMessage = MutableLiveData<String?>(null)
    val escrowBlockedMessage: LiveData<String?> = _escrowBlockedMessage

    /**
     * A blank itemNo only sets an error key and starts no request, so loading never turns on.
     */
    fun fetchDetail(itemNo: String) {
        if (itemNo.isBlank()) {
            _error.value = "invalid_item_no"
            return
        }

        viewModelScope.launch {
            _loading.value = true
            _error.value = null

            try {
                val detail = repo.getItemDetail(itemNo)
                _item.value = detail
                // This is awaited inside the try, so loading stays true until the seller lookup
                // ends too. That lookup catches its own errors, so a failure there never clears
                // the loaded item.
                fetchSellerOnlineStatus(detail.sellerUid)
            } catch (e: Exception) {
                e.printStackTrace()
                _item.value = null
                _error.value = e.message ?: "load_failed"
            } finally {
                _loading.value = false
            }
        }
    }

    fun startEscrow(item: GuaranteeItem) {
        val currentUid = WKConfig.getInstance().uid
        when {
            // The isNotBlank check means a blank seller uid never counts as the buyer's own item.
            item.sellerUid.isNotBlank() && item.sellerUid == currentUid -> {
                _escrowBlockedMessage.value = "square_cannot_buy_own"
            }
            item.status != 1 -> {
                _escrowBlockedMessage.value = "square_item_off_sale"
            }
            else -> {
                // Clears the error from an earlier attempt so the new dialog starts empty.
                _orderError.value = null
                // 显示安全验证弹窗
                showSecurityVerification()
            }
        }
    }

    fun clearEscrowBlockedMessage() {
        _escrowBlockedMessage.value = null
    }

    // 显示二次安全验证弹窗
    fun showSecurityVerification() {
        _showSecurityDialog.value = true
    }

    // 隐藏二次安全验证弹窗
    fun dismissSecurityDialog() {
        _showSecurityDialog.value = false
    }

    // 显示PIN码输入弹窗
    fun showPinInput() {
        // Closes the security dialog first so that only one dialog is shown at a time.
        _showSecurityDialog.value = false
        _orderError.value = null
        _showPinDialog.value = true
    }

    // 隐藏PIN码输入弹窗
    fun dismissPinDialog() {
        _showPinDialog.value = false
        _orderError.value = null
    }

    // 下单
    fun placeOrder(itemNo: String, chatPwd: String) {
        // A blank itemNo returns without touching ordering or orderError, so the UI gets no
        // feedback.
        if (itemNo.isBlank()) {
            return
        }

        viewModelScope.launch {
            _ordering.value = true
            _orderError.value = null

            try {
                repo.placeOrder(itemNo, chatPwd)
                // On success the PIN dialog closes before orderSuccess fires.
                _showPinDialog.value = false
                _orderSuccess.value = true
            } catch (e: ApiException) {
                e.printStackTrace()
                // Status 4031 closes the PIN dialog and raises needSetChatPwd instead of setting
                // an error text.
                if (e.status == CHAT_PWD_NOT_SET_STATUS) {
                    _showPinDialog.value = false
                    _needSetChatPwd.value = true
                } else if (TextUtils.equals("聊天密码错误", e.message)) {
                    _orderError.value = "PIN码错误"
                } else {
                    _orderError.value = e.message ?: "order_failed"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _orderError.value = e.message ?: "order_failed"
            } finally {
                // Runs on success and on every caught failure, so the ordering flag cannot stay
                // stuck on.
                _ordering.value = false
            }
        }
    }

    // 清除下单成功状态
    fun clearOrderSuccess() {
        _orderSuccess.value = false
    }

    // 清除需要设置PIN码状态
    fun clearNeedSetChatPwd() {
        _needSetChatPwd.value = false
    }

    /**
     * Failures are only logged, so the online fields keep their earlier values, which start at
     * false and 0.
     */
    private suspend fun fetchSellerOnlineStatus(sellerUid: String) {
        if (sellerUid.isBlank()) {
            return
        }

        try {
            val onlineUsers = fetchOnlineUsers(listOf(sellerUid))
            val seller = onlineUsers.firstOrNull { it.uid == sellerUid }
            // If the seller is not in the list, online becomes false and lastOffline becomes 0.
            _sellerOnline.value = seller?.online == 1
            _sellerLastOffline.value = seller?.last_offline ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A code other than 200 or a null list resumes with an empty list instead of throwing, so the
     * caller simply sees no seller entry.
     */
    private suspend fun fetchOnlineUsers(uids: List<String>): List<OnlineUser> {
        return suspendCancellableCoroutine { continuation ->
            UserModel.getInstance().getOnlineUsers(uids, object : UserModel.IOnlineUser {
                override fun onResult(code: Int, msg: String?, list: MutableList<OnlineUser>?) {
                    if (code == 200 && list != null) {
                        continuation.resume(list)
                    } else {
                        continuation.resume(emptyList())
                    }
                }
            })
        }
    }
}
