/*
 * Loads the claim status for one send id through the repository and exposes it as LiveData,
 * together with a loading flag and an error message. Each fetchClaimStatus call resets the error,
 * sets loading, and publishes either the response or the error text.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.BlindBoxClaimStatusResponse
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.launch

class BlindBoxClaimStatusViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    private val _claimStatus = MutableLiveData<BlindBoxClaimStatusResponse>()
    val claimStatus: LiveData<BlindBoxClaimStatusResponse> = _claimStatus

    /**
     * Starts as true, so observers see a loading state before the first fetch completes.
     */
    private val _loading = MutableLiveData<Boolean>(true)
    val loading: LiveData<Boolean> = _loading

    private val _errorMsg = MutableLiveData<String>()
    val errorMsg: LiveData<String> = _errorMsg

    fun fetchClaimStatus(sendId: String) {
        viewModelScope.launch {
            _loading.value = true
            // Clears the previous error, so a retry does not keep showing the old message.
            _errorMsg.value = null
            try {
                val response = repo.getClaimStatus(sendId)
                _claimStatus.value = response
            } catch (e: Exception) {
                e.printStackTrace()
                // A fallback message is used when the exception carries no message of its own.
                _errorMsg.value = e.message ?: "加载失败"
            } finally {
                _loading.value = false
            }
        }
    }
}
