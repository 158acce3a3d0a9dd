/*
 * Loads the user's fragments from the repository, keeps the ones on sale, and delists a chosen
 * batch, publishing each outcome through LiveData. A fetch raises loading, clears error, then
 * publishes either the filtered list or the exception message. A delist calls the repository once
 * per item in sequence, posts a DelistResult, and then starts a new fetch so the list shows what
 * was removed.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.MyFragmentItem
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.launch

class FragmentTradeViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    // 在售碎片列表
    private val _fragments = MutableLiveData<List<MyFragmentItem>>(emptyList())
    val fragments: LiveData<List<MyFragmentItem>> = _fragments

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    // 下架中状态
    private val _delisting = MutableLiveData(false)
    val delisting: LiveData<Boolean> = _delisting

    // 下架结果（成功数/失败数）
    data class DelistResult(val successCount: Int, val failCount: Int, val errorMsg: String? = null)
    private val _delistResult = MutableLiveData<DelistResult?>(null)
    val delistResult: LiveData<DelistResult?> = _delistResult

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    fun fetchOnSaleFragments() {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            try {
                // 拿到所有的碎片 然后过滤出在售的碎片
                val myFragments = repo.getMyFragments() .filter { it.onSale == true }

                _fragments.value = myFragments
            }catch (e: Exception) {
                e.printStackTrace()
                _error.value = e.message
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * 批量下架碎片
     */
    fun delistFragments(items: List<MyFragmentItem>) {
        viewModelScope.launch {
            _delisting.value = true
            // These counters are declared outside try so that the catch block can report the
            // progress made before the failure.
            var successCount = 0
            var failCount = 0
            try {
                items.forEach { item ->
                    if (item.marketId > 0) {
                        val success = repo.delistFragment(item.marketId)
                        if (success) successCount++ else failCount++
                    }
                }
                _delistResult.value = DelistResult(successCount, failCount)
                // 刷新列表
                fetchOnSaleFragments()
            } catch (e: Exception) {
                e.printStackTrace()
                // Counts every item not delisted before the exception, including ones not yet
                // attempted, as failed, then refreshes the list.
                _delistResult.value = DelistResult(successCount, items.count { it.marketId > 0 } - successCount, e.message)
                fetchOnSaleFragments()
            } finally {
                // The refresh starts its own coroutine, so delisting turns false while the list
                // may still be loading.
                _delisting.value = false
            }
        }
    }

    /**
     * LiveData replays its last value to new observers, so the old result is delivered again until
     * this resets it to null.
     */
    fun clearDelistResult() {
        _delistResult.value = null
    }
}
