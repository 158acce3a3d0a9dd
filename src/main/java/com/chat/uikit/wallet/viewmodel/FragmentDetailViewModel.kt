/*
 * Holds the UI state of a fragment detail screen as pairs of a private MutableLiveData written
 * here and a read-only LiveData for observers. fetchDetail loads the detail through the
 * repository. buyFragment needs that detail loaded first; it then buys with the market id and
 * password and reports through buying, buyResult, buyError and errorCode. The dialog flags are
 * plain toggles driven by the screen, except that buyFragment closes the PIN dialog itself. Work
 * runs in viewModelScope, so it is cancelled when the view model is cleared.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.BlindBoxOrderResponse
import com.chat.uikit.enity.FragmentBuyInfo
import com.chat.uikit.enity.FragmentBuyResponse
import com.chat.uikit.enity.FragmentDetail
import com.chat.uikit.utils.ApiException
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.launch

class FragmentDetailViewModel : ViewModel() {
    private val repo = BlindBoxRepository()

    private val _detail = MutableLiveData<FragmentDetail?>()
    val detail: LiveData<FragmentDetail?> = _detail

    private val _loading = MutableLiveData<Boolean>(false)
    val loading: LiveData<Boolean> = _loading

    private val _showSecurityDialog = MutableLiveData<Boolean>(false)
    val showSecurityDialog: LiveData<Boolean> = _showSecurityDialog
    private val _showPinDialog = MutableLiveData(false)
    val showPinDialog: LiveData<Boolean> = _showPinDialog
    private val _showResultDialog = MutableLiveData(false)
    val showResultDialog: LiveData<Boolean> = _showResultDialog
    private val _buyInfo = MutableLiveData<FragmentBuyInfo>()
    val buyInfo: LiveData<FragmentBuyInfo> = _buyInfo
    private val _buying = MutableLiveData<Boolean>(false)
    val buying: LiveData<Boolean> = _buying
    /**
     * Starts at 0 and is written only from an ApiException's status, so a generic failure leaves
     * the previous code in place.
     */
    private val _errorCode = MutableLiveData(0)
    val errorCode: LiveData<Int> = _errorCode
    private val _buyResult = MutableLiveData<FragmentBuyResponse>()
    val buyResult: LiveData<FragmentBuyResponse> = _buyResult
    private val _buyError = MutableLiveData<String?>()
    val buyError: LiveData<String?> = _buyError
    private val _paying = MutableLiveData(false)
    val paying: LiveData<Boolean> = _paying
    private val _paySuccess = MutableLiveData(false)
    val paySuccess: LiveData<Boolean> = _paySuccess
    private val _payError = MutableLiveData<String?>(null)
    val payError: LiveData<String?> = _payError
    private val _orderResult = MutableLiveData<BlindBoxOrderResponse>()
    val orderResult: LiveData<BlindBoxOrderResponse> = _orderResult

    fun fetchDetail(fragmentId: Long) {
        viewModelScope.launch {
            // Raised before the request and lowered in finally, so the spinner clears on both
            // success and failure.
            _loading.value = true
            try {
                _detail.value = repo.getFragmentDetail(fragmentId)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed load clears the detail, which also makes any later buyFragment stop
                // with the default error.
                _detail.value = null
            } finally {
                _loading.value = false
            }
        }
    }


    fun showPinInput() {
        _showPinDialog.value = true
    }

    fun hidePinInput() {
        _showPinDialog.value = false
    }

    fun showSecurityCheck() {
        _showSecurityDialog.value = true
    }

    fun hideSecurityDialog() {
        _showSecurityDialog.value = false
    }


    /**
     * 购买卡片
     * @param marketId 市场 Id
     * @param chatPwd 支付密码
     */
    fun buyFragment(marketId: Long, chatPwd: String) {
        // Runs before the coroutine starts, so the PIN dialog closes as soon as the password is
        // submitted.
        hidePinInput()
        viewModelScope.launch {
            val default = "购买失败"
            _buyError.value = null
            // Reads the public LiveData on the main thread; buying stays false on this early
            // return.
            if (detail.value == null) {
                _buyError.value = default
                return@launch
            }
            _buying.value = true
            try {
                val result = repo.buyFragment(marketId, chatPwd)
                _buyResult.value = result
            } catch (e: ApiException) {
                e.printStackTrace()
                _errorCode.value = e.status
                _buyError.value = e.message ?: default
            } catch (e: Exception) {
                e.printStackTrace()
                _buyError.value = e.message ?: default
            } finally {
                _buying.value = false
            }
        }
    }


    fun hideResultDialog() {
        _showResultDialog.value = false
    }

    fun showResultDialogF() {
        _showResultDialog.value = true
    }
}
