/*
 * Holds the state for a paged list of the user's own guarantee items, filtered by the selected
 * tab, and exposes it to the screen as LiveData. fetchItems is the only path that loads items: it
 * reads the tab and currentPage, cancels any earlier fetch, and either replaces the list or
 * appends the returned page to it. selectTab and refresh restart from page one. loadMore moves to
 * the next page only when more items remain and no load is running. offShelf and onShelf call the
 * repository and refresh on success; all failures are reported through actionMessage, which the UI
 * clears with clearActionMessage.
 */
package com.chat.uikit.square.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.GuaranteeItem
import com.chat.uikit.square.repository.GuaranteeRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * MVVM ViewModel for Square My Posted screen
 */
class SquareMyPostedViewModel(
    private val repo: GuaranteeRepository = GuaranteeRepository(),
) : ViewModel() {

    private val _selectedTab = MutableLiveData(MyPostedTab.All)
    val selectedTab: LiveData<MyPostedTab> = _selectedTab

    private val _items = MutableLiveData<List<GuaranteeItem>>(emptyList())
    val items: LiveData<List<GuaranteeItem>> = _items

    private val _total = MutableLiveData(0)
    val total: LiveData<Int> = _total

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _actionMessage = MutableLiveData<String?>(null)
    val actionMessage: LiveData<String?> = _actionMessage

    /**
     * Starts at 1 and is raised by loadMore before it fetches; a failed later page lowers it
     * again.
     */
    private var currentPage = 1
    private val pageSize = 20
    private var fetchJob: Job? = null

    /**
     * Check if there are more items to load
     */
    val hasMore: Boolean
        get() {
            // Compares loaded items with the server's count; for example, a total of 45 with 40
            // loaded gives true, so page 3 can be requested.
            val totalCount = _total.value ?: 0
            val currentSize = _items.value?.size ?: 0
            return currentSize < totalCount
        }

    /**
     * Switch between tabs
     */
    fun selectTab(tab: MyPostedTab) {
        if (_selectedTab.value == tab) return
        _selectedTab.value = tab
        fetchItems(reset = true)
    }

    /**
     * Fetch items from the repository
     */
    fun fetchItems(reset: Boolean = false) {
        if (reset) {
            currentPage = 1
            _items.value = emptyList()
        }
        // The page and tab are captured at call time, so the coroutine uses the values from this
        // call even if they change before it runs.
        val requestPage = currentPage
        val tab = _selectedTab.value ?: MyPostedTab.All
        // A tab switch or refresh cancels the page still loading, so its late answer is not shown.
        fetchJob?.cancel()
        fetchJob = viewModelScope.launch {
            _loading.value = true
            try {
                val page = repo.getMyItems(
                    status = tab.statusFilter,
                    pageIndex = requestPage,
                    pageSize = pageSize,
                )
                _total.value = page.count
                val newItems = page.list
                // Only later pages are appended; for example, page 2 with 20 items already loaded
                // yields 40 items, while a reset or page 1 replaces the list.
                val allItems = if (!reset && requestPage != 1) {
                    (_items.value ?: emptyList()) + newItems
                } else {
                    newItems
                }
                _items.value = allItems
            } catch (e: Exception) {
                // Cancellation is rethrown so a superseded job stops instead of clearing items or
                // posting an error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (reset || requestPage == 1) {
                    _items.value = emptyList()
                } else {
                    // Lowering the page lets the next loadMore retry the same page instead of
                    // skipping it.
                    currentPage = requestPage - 1
                }
                _actionMessage.value = e.message
            } finally {
                // A cancelled job leaves loading untouched because the job that replaced it has
                // already set it to true.
                if (isActive) _loading.value = false
            }
        }
    }

    /**
     * Load more items (pagination)
     */
    fun loadMore() {
        // The loading check keeps repeated scroll events from starting a second page while one is
        // still in flight.
        if (hasMore && _loading.value != true) {
            currentPage += 1
            fetchItems(reset = false)
        }
    }

    /**
     * Refresh the current list
     */
    fun refresh() {
        fetchItems(reset = true)
    }

    /**
     * Off shelf an item
     * @param itemNo Item number to off shelf
     */
    fun offShelf(itemNo: String) {
        if (itemNo.isBlank()) return
        viewModelScope.launch {
            _loading.value = true
            try {
                // The list is refreshed only if this call returns without throwing; on failure the
                // current list stays and the message is posted.
                repo.offShelfItem(itemNo)
                // Refresh the list after successful operation
                refresh()
            } catch (e: Exception) {
                e.printStackTrace()
                _actionMessage.value = e.message
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * On shelf an item (re-list)
     * @param itemNo Item number to on shelf
     */
    fun onShelf(itemNo: String) {
        if (itemNo.isBlank()) return
        viewModelScope.launch {
            _loading.value = true
            try {
                // Follows the same success-then-refresh order as offShelf.
                repo.onShelfItem(itemNo)
                // Refresh the list after successful operation
                refresh()
            } catch (e: Exception) {
                e.printStackTrace()
                _actionMessage.value = e.message
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * Clear action message
     */
    fun clearActionMessage() {
        // Setting the value to null keeps an old message from being shown again when an observer
        // attaches later, since LiveData sends its last value to new observers.
        _actionMessage.value = null
    }
}
