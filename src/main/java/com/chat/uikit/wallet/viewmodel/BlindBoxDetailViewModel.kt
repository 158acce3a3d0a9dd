/*
 * Holds the UI state of a blind box detail and purchase screen as pairs of LiveData: a private
 * mutable holder written only here and a read-only view for observers. Each network call goes
 * through BlindBoxRepository inside viewModelScope, whose main dispatcher lets the code set
 * `value` directly. submitOrder must succeed first, because payOrder and cancelOrder read the
 * orderId from its stored result and do nothing without it. Dialog visibility is a set of boolean
 * flags flipped by show and dismiss methods, and one-shot results are reset by the clear methods.
 */
package com.chat.uikit.wallet.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.BlindBoxBuyInfo
import com.chat.uikit.enity.BlindBoxDetailResponse
import com.chat.uikit.enity.BlindBoxOrderResponse
import com.chat.uikit.enity.BlindBoxToken
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.launch

class BlindBoxDetailViewModel : ViewModel() {

    /**
     * One repository instance is created per ViewModel and shared by every fetch, order, pay and
     * cancel call.
     */
    private val repo = BlindBoxRepository()

    // Detail
    private val _detail = MutableLiveData<BlindBoxDetailResponse?>()
    val detail: LiveData<BlindBoxDetailResponse?> = _detail

    /**
     * Only fetchDetail toggles this flag; the token, buy-info and order calls report progress
     * elsewhere or not at all.
     */
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    // Token list
    private val _tokenList = MutableLiveData<List<BlindBoxToken>>()
    val tokenList: LiveData<List<BlindBoxToken>> = _tokenList

    // Selected token
    private val _selectedToken = MutableLiveData<BlindBoxToken?>()
    val selectedToken: LiveData<BlindBoxToken?> = _selectedToken

    // Buy info
    private val _buyInfo = MutableLiveData<BlindBoxBuyInfo?>()
    val buyInfo: LiveData<BlindBoxBuyInfo?> = _buyInfo

    // Order result
    private val _orderResult = MutableLiveData<BlindBoxOrderResponse?>()
    val orderResult: LiveData<BlindBoxOrderResponse?> = _orderResult

    private val _orderSubmitting = MutableLiveData(false)
    val orderSubmitting: LiveData<Boolean> = _orderSubmitting

    private val _orderError = MutableLiveData<String?>()
    val orderError: LiveData<String?> = _orderError

    // Dialog visibility
    private val _showSecurityDialog = MutableLiveData(false)
    val showSecurityDialog: LiveData<Boolean> = _showSecurityDialog

    private val _showPinDialog = MutableLiveData(false)
    val showPinDialog: LiveData<Boolean> = _showPinDialog

    private val _showPurchaseDialog = MutableLiveData(false)
    val showPurchaseDialog: LiveData<Boolean> = _showPurchaseDialog

    private val _showTokenSelector = MutableLiveData(false)
    val showTokenSelector: LiveData<Boolean> = _showTokenSelector

    private val _showOrderResult = MutableLiveData(false)
    val showOrderResult: LiveData<Boolean> = _showOrderResult

    // Payment result
    private val _paymentSuccess = MutableLiveData(false)
    val paymentSuccess: LiveData<Boolean> = _paymentSuccess

    // Paying state
    private val _paying = MutableLiveData(false)
    val paying: LiveData<Boolean> = _paying
    private val _paySuccess = MutableLiveData(false)
    val paySuccess: LiveData<Boolean> = _paySuccess
    private val _payError = MutableLiveData<String?>(null)
    val payError: LiveData<String?> = _payError
    // Order cancelled
    private val _orderCancelled = MutableLiveData(false)
    val orderCancelled: LiveData<Boolean> = _orderCancelled

    /**
     * Failure and not-yet-loaded both leave detail null, so observers cannot tell them apart; the
     * finally block clears loading on both paths.
     */
    fun fetchDetail(boxId: Int) {
        viewModelScope.launch {
            _loading.value = true
            try {
                _detail.value = repo.getBlindBoxDetail(boxId)
            } catch (e: Exception) {
                e.printStackTrace()
                _detail.value = null
            } finally {
                _loading.value = false
            }
        }
    }

    fun fetchTokens() {
        viewModelScope.launch {
            try {
                val data = repo.getBlindBoxTokens()
                _tokenList.value = data
                // default select first token if none selected
                if (_selectedToken.value == null && data.isNotEmpty()) {
                    _selectedToken.value = data[0]
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the list is emptied but any earlier selection is kept.
                _tokenList.value = emptyList()
            }
        }
    }

    fun selectToken(token: BlindBoxToken) {
        _selectedToken.value = token
    }

    fun fetchBuyInfo(boxId: Int) {
        viewModelScope.launch {
            try {
                _buyInfo.value = repo.getBlindBoxBuyInfo(boxId)
            } catch (e: Exception) {
                e.printStackTrace()
                _buyInfo.value = null
            }
        }
    }

    fun clearBuyInfo() {
        // The pay error is reset to an empty string here, not to null as in clearPayResult and
        // payOrder.
        _payError.value=""
        _buyInfo.value = null
    }

    fun submitOrder(boxId: Int, quantity: Int, tokenSymbol: String) {
        viewModelScope.launch {
            _orderSubmitting.value = true
            // A stale error from an earlier attempt is cleared before the new request starts.
            _orderError.value = null
            try {
                val result = repo.submitBlindBoxOrder(boxId, quantity, tokenSymbol)
                _orderResult.value = result
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception without a message falls back to a fixed failure text.
                _orderError.value = e.message ?: "订单提交失败"
            } finally {
                _orderSubmitting.value = false
            }
        }
    }

    fun clearOrderResult() {
        _orderResult.value = null
        _orderError.value = null
    }

    fun showSecurityVerification() {
        _showSecurityDialog.value = true
    }

    fun dismissSecurityDialog() {
        _showSecurityDialog.value = false
    }

    fun showPinInput() {
        _showSecurityDialog.value = false
        _showPinDialog.value = true
    }

    fun dismissPinDialog() {
        _showPinDialog.value = false
    }

    fun payOrder(chatPwd: String) {
        // Without a submitted order there is no id to pay, so the call returns silently and no
        // coroutine starts.
        val orderId = _orderResult.value?.orderId ?: return
        viewModelScope.launch {
            _paying.value = true
            _payError.value = null
            try {
                repo.payBlindBoxOrder(orderId, chatPwd)
                _paySuccess.value = true
                // The PIN dialog closes only on success, so after an error it stays open for
                // another try.
                _showPinDialog.value = false
            } catch (e: Exception) {
                e.printStackTrace()
                // TextUtils.equals tolerates a null message; only an exact match of this server
                // text is replaced with the shorter PIN-error text shown to the user.
                if (TextUtils.equals("聊天密码错误",e.message)){
                    _payError.value = "PIN码错误"
                }else {
                    _payError.value = e.message ?: "支付失败"
                }
            } finally {
                _paying.value = false
            }
        }
    }

    fun cancelOrder() {
        val orderId = _orderResult.value?.orderId ?: return
        viewModelScope.launch {
            try {
                repo.cancelBlindBoxOrder(orderId)
                _orderCancelled.value = true
            } catch (e: Exception) {
                e.printStackTrace()
                // Even if cancel fails, clean up locally
                _orderCancelled.value = true
            } finally {
                // Whatever the server answers, both dialogs close and the order is dropped, after
                // which payOrder and cancelOrder return immediately.
                _showSecurityDialog.value = false
                _showPinDialog.value = false
                _orderResult.value = null
            }
        }
    }

    fun clearCancelledState() {
        _orderCancelled.value = false
    }

    /**
     * The flags are reset so a later payment result is observed fresh.
     */
    fun clearPayResult() {
        _paySuccess.value = false
        _payError.value = null
    }

    fun showTokenSelectorF() {
        _showTokenSelector.value = true
    }

    fun dismissTokenSelectorF() {
        _showTokenSelector.value = false
    }

    fun showPurchaseDialogF() {
        _showPurchaseDialog.value = true
    }

    fun dismissPurchaseDialogF() {
        _showPurchaseDialog.value = false
    }

    fun showOrderResultF() {
        _showOrderResult.value = true
    }

    fun dismissOrderResultF() {
        _showOrderResult.value = false
    }

//发布支付状态
    fun setPaymentStatus(bool: Boolean) {
        // This flag is separate from paySuccess and is set only by callers of this method, never
        // by payOrder.
        _paymentSuccess.value = bool
    }
}
