/*
 * Fetches the wallet overview and then the token list in one coroutine, with a separate try around
 * each call, so the tokens are still requested when the overview fails. loading covers both calls.
 * error reflects only an overview failure and is cleared at the start of each fetch.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.utils.WKLogUtils
import com.chat.uikit.enity.WalletOverview
import com.chat.uikit.enity.WalletToken
import com.chat.uikit.wallet.repository.WalletRepository
import kotlinx.coroutines.launch

class WalletViewModel : ViewModel() {

    private val repo = WalletRepository()

    private val _overview = MutableLiveData<WalletOverview?>(null)
    val overview: LiveData<WalletOverview?> = _overview

    private val _tokens = MutableLiveData<List<WalletToken>>(emptyList())
    val tokens: LiveData<List<WalletToken>> = _tokens

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    fun fetchData() {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            try {
                val overviewResult = repo.getWalletOverview()
                WKLogUtils.d("WalletViewModel", "getWalletOverview: totalValueUsd=${overviewResult.totalValueUsd}, assets=${overviewResult.assets}")
                _overview.value = overviewResult
            } catch (e: Exception) {
                e.printStackTrace()
                // The message can be null, so error may stay null even after a failure; the
                // previous overview is left unchanged.
                _error.value = e.message
            }
            try {
                _tokens.value = repo.getWalletTokens()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            _loading.value = false
        }
    }
}
