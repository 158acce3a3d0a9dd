/*
 * Loads two paged histories, compose logs and upgrade logs, from BlindBoxRepository and exposes
 * each through read-only StateFlows for a UI to observe. Each history has its own list, loading
 * flag, has-more flag and page index, and the two share no state. A call without loadMore restarts
 * at page 1 and replaces the list, while loadMore appends the next page.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.chat.uikit.enity.ComposeLogItem
import com.chat.uikit.enity.UpgradeLogItem
import com.chat.uikit.wallet.repository.BlindBoxRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class FragmentHistoryViewModel : ViewModel() {

    private val repo = BlindBoxRepository()
    /**
     * Sent with every request; hasMore compares the loaded total against the server count, not
     * against this size.
     */
    private val pageSize = 20

    // Compose logs
    private val _composeLogs = MutableStateFlow<List<ComposeLogItem>>(emptyList())
    val composeLogs: StateFlow<List<ComposeLogItem>> = _composeLogs

    private val _composeLoading = MutableStateFlow(false)
    val composeLoading: StateFlow<Boolean> = _composeLoading

    private val _composeHasMore = MutableStateFlow(true)
    val composeHasMore: StateFlow<Boolean> = _composeHasMore

    /**
     * Next page to request. It advances only after a successful response, so a failed load-more
     * asks for the same page again.
     */
    private var composePageIndex = 1

    // Upgrade logs
    private val _upgradeLogs = MutableStateFlow<List<UpgradeLogItem>>(emptyList())
    val upgradeLogs: StateFlow<List<UpgradeLogItem>> = _upgradeLogs

    private val _upgradeLoading = MutableStateFlow(false)
    val upgradeLoading: StateFlow<Boolean> = _upgradeLoading

    private val _upgradeHasMore = MutableStateFlow(true)
    val upgradeHasMore: StateFlow<Boolean> = _upgradeHasMore

    private var upgradePageIndex = 1

    fun fetchComposeLogs(loadMore: Boolean = false) {
        // Skips the call while this history is marked as loading.
        if (_composeLoading.value) return
        if (loadMore && !_composeHasMore.value) return
        viewModelScope.launch {
            _composeLoading.value = true
            try {
                if (!loadMore) {
                    composePageIndex = 1
                }
                val response = repo.getComposeHistory(composePageIndex, pageSize)
                val newList = if (loadMore) _composeLogs.value + response.list else response.list
                _composeLogs.value = newList
                // More remains while the loaded items are fewer than the total count. For example,
                // with count 45, pages 1 to 3 bring the list to 20, 40 and then 45 items, so the
                // third page sets hasMore false.
                _composeHasMore.value = newList.size < response.count
                composePageIndex++
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed refresh clears the list, while a failed load-more keeps the items
                // already loaded.
                if (!loadMore) _composeLogs.value = emptyList()
            } finally {
                _composeLoading.value = false
            }
        }
    }

    fun fetchUpgradeLogs(loadMore: Boolean = false) {
        if (_upgradeLoading.value) return
        if (loadMore && !_upgradeHasMore.value) return
        viewModelScope.launch {
            _upgradeLoading.value = true
            try {
                if (!loadMore) {
                    upgradePageIndex = 1
                }
                val response = repo.getUpgradeLogs(upgradePageIndex, pageSize)
                val newList = if (loadMore) _upgradeLogs.value + response.list else response.list
                _upgradeLogs.value = newList
                _upgradeHasMore.value = newList.size < response.count
                upgradePageIndex++
            } catch (e: Exception) {
                e.printStackTrace()
                if (!loadMore) _upgradeLogs.value = emptyList()
            } finally {
                _upgradeLoading.value = false
            }
        }
    }
}
