/*
 * Pages through the blind-box market list through the repository and exposes the accumulated list,
 * a loading flag and whether more pages remain. fetchData either restarts at page one or appends
 * the page held in currentPage, and loadMore advances currentPage before calling it with reset
 * false. Each call cancels the previous job, so only one request at a time writes to the LiveData.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.BlindBoxMarketItem
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class BlindBoxMarketViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    private val _marketList = MutableLiveData<List<BlindBoxMarketItem>>()
    val marketList: LiveData<List<BlindBoxMarketItem>> = _marketList

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _hasMore = MutableLiveData(true)
    val hasMore: LiveData<Boolean> = _hasMore

    private var currentPage = 1
    private val pageSize = 20
    private var fetchJob: Job? = null

    fun fetchData(reset: Boolean = true) {
        if (reset) {
            currentPage = 1
            _hasMore.value = true
        }
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            _loading.value = true
            try {
                val list = repo.getBlindBoxMarketList(currentPage, pageSize)
                if (reset || currentPage == 1) {
                    _marketList.value = list
                } else {
                    _marketList.value = (_marketList.value ?: emptyList()) + list
                }
                // A short page ends paging: with pageSize 20, a page of 13 items sets hasMore
                // false, while a full page of 20 leaves it true even if the next page turns out
                // empty.
                _hasMore.value = list.size >= pageSize
            } catch (e: Exception) {
                // Rethrown so that a job replaced by a newer call neither clears the list nor
                // steps the page back.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (reset || currentPage == 1) {
                    _marketList.value = emptyList()
                } else {
                    // Steps back the page that loadMore advanced, so the next loadMore requests
                    // the same page again.
                    currentPage--
                }
            } finally {
                // A cancelled job skips this, leaving the loading flag to the job that replaced
                // it.
                if (isActive) _loading.value = false
            }
        }
    }

    fun loadMore() {
        if (_loading.value != true && _hasMore.value == true) {
            currentPage++
            fetchData(reset = false)
        }
    }
}
