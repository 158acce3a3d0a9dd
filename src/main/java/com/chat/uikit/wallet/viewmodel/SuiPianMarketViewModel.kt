/*
 * Holds the state for a fragment market screen as LiveData: a category list with an added "all"
 * entry, hot fragments, and a paged market list filtered by category, rarity and price order.
 * Changing a filter resets paging to page 1 and reloads the list. loadMoreMarketItems moves to the
 * next page before fetching. Each new market fetch cancels the previous one through marketJob.
 * refreshOnResume does nothing on its first call and reloads on later calls. All updates set value
 * directly inside viewModelScope, so callers stay on the main thread.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.FragmentCategory
import com.chat.uikit.enity.FragmentMarketItem
import com.chat.uikit.enity.HotFragment
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 碎片市场ViewModel - 管理碎片和市场数据
 */
class SuiPianMarketViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    // ==================== 碎片分类 ====================
    private val _categories = MutableLiveData<List<FragmentCategory>>(emptyList())
    val categories: LiveData<List<FragmentCategory>> = _categories

    private val _categoriesLoading = MutableLiveData(false)
    val categoriesLoading: LiveData<Boolean> = _categoriesLoading

    // ==================== 当前选中分类 ====================
    private val _selectedCategoryId = MutableLiveData<Long?>(null)
    val selectedCategoryId: LiveData<Long?> = _selectedCategoryId

    // ==================== 热门碎片 ====================
    private val _hotFragments = MutableLiveData<List<HotFragment>>(emptyList())
    val hotFragments: LiveData<List<HotFragment>> = _hotFragments

    private val _hotFragmentsLoading = MutableLiveData(false)
    val hotFragmentsLoading: LiveData<Boolean> = _hotFragmentsLoading

    // ==================== 碎片市场 ====================
    private val _marketItems = MutableLiveData<List<FragmentMarketItem>>(emptyList())
    val marketItems: LiveData<List<FragmentMarketItem>> = _marketItems

    private val _marketLoading = MutableLiveData(false)
    val marketLoading: LiveData<Boolean> = _marketLoading

    /**
     * This is the server's count of all matching items. loadMoreMarketItems compares it with the
     * loaded list size to decide whether more pages remain.
     */
    private val _marketTotal = MutableLiveData(0L)
    val marketTotal: LiveData<Long> = _marketTotal

    // ==================== 筛选条件 ====================
    private val _selectedRarity = MutableLiveData<String?>(null)  // null=全部
    val selectedRarity: LiveData<String?> = _selectedRarity

    private val _priceOrder = MutableLiveData<String>("asc")  // asc=升序, desc=降序
    val priceOrder: LiveData<String> = _priceOrder

    // ==================== 分页 ====================
    private var currentPage = 1
    /**
     * This size is sent with every request. Paging stops when the item count reaches marketTotal,
     * not when a page comes back short.
     */
    private val pageSize = 20
    /**
     * Only the market fetch is tracked here. Calling the category or hot fragment loads again
     * starts a new coroutine without cancelling the old one.
     */
    private var marketJob: Job? = null

    /**
     * 获取碎片分类列表（添加"全部"选项）
     */
    fun fetchCategories() {
        viewModelScope.launch {
            _categoriesLoading.value = true
            try {
                val remoteList = repo.getFragmentCategories()
                // 在列表最前面添加"全部"分类 (id = 0)
                val list = listOf(FragmentCategory(0, "全部")) + remoteList
                _categories.value = list

                // 默认选中"全部"分类
                if (_selectedCategoryId.value == null) {
                    // Only the first successful load sets a selection, so a reload keeps the
                    // user's choice. Setting it here does not fetch the market list by itself.
                    _selectedCategoryId.value = 0L
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the whole list is cleared, including the "all" entry.
                _categories.value = emptyList()
            } finally {
                _categoriesLoading.value = false
            }
        }
    }

    /**
     * 获取热门碎片
     */
    fun fetchHotFragments(limit: Int = 10) {
        viewModelScope.launch {
            _hotFragmentsLoading.value = true
            try {
                val list = repo.getHotFragments(limit)
                _hotFragments.value = list
            } catch (e: Exception) {
                e.printStackTrace()
                _hotFragments.value = emptyList()
            } finally {
                _hotFragmentsLoading.value = false
            }
        }
    }

    /**
     * 获取碎片市场列表
     */
    fun fetchMarketItems(reset: Boolean = false) {
        if (reset) {
            currentPage = 1
            // Clearing first lets observers show an empty list while the first page loads.
            _marketItems.value = emptyList()
        }

        // Cancelling the running fetch means only the latest request writes results. A slow
        // response for an old filter or page cannot overwrite newer data.
        marketJob?.cancel()
        marketJob = viewModelScope.launch {
            _marketLoading.value = true
            try {
                // 如果选中的是"全部"分类(id=0)，传 null 表示不过滤
                val categoryId = _selectedCategoryId.value?.takeIf { it > 0 }
                val response = repo.getFragmentMarket(
                    categoryId = categoryId,
                    rarity = _selectedRarity.value,
                    priceOrder = _priceOrder.value,
                    pageIndex = currentPage,
                    pageSize = pageSize
                )
                _marketTotal.value = response.count

                // 追加或替换数据
                val currentList = if (reset || currentPage == 1) {
                    // Page 1 replaces the list and later pages append. For example, 20 items shown
                    // plus a 20-item page 2 gives 40.
                    response.list
                } else {
                    (_marketItems.value ?: emptyList()) + response.list
                }
                _marketItems.value = currentList
            } catch (e: Exception) {
                // Cancellation is rethrown so that a job replaced by a newer fetch neither clears
                // the list nor rolls back the page counter.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (reset || currentPage == 1) {
                    _marketItems.value = emptyList()
                } else {
                    // This undoes the increment made in loadMoreMarketItems, so the next load-more
                    // retries the same page.
                    currentPage--
                }
            } finally {
                // A cancelled job skips this step, so it does not clear the loading flag that the
                // replacing job has already set.
                if (isActive) _marketLoading.value = false
            }
        }
    }

    /**
     * 加载更多
     */
    fun loadMoreMarketItems() {
        // More is loaded only while fewer items are shown than the server count and no fetch is
        // running. For example, with currentPage 2, 40 of 45 items loads page 3, while 45 of 45
        // does nothing.
        val total = _marketTotal.value ?: 0L
        val currentSize = (_marketItems.value ?: emptyList()).size
        if (currentSize < total && _marketLoading.value != true) {
            // The page is advanced before the fetch, and fetchMarketItems decrements it again if
            // the request fails.
            currentPage++
            fetchMarketItems(reset = false)
        }
    }

    /**
     * 选择分类
     */
    fun selectCategory(categoryId: Long) {
        _selectedCategoryId.value = categoryId
        // Each filter change restarts from page 1 and cancels any running fetch.
        fetchMarketItems(reset = true)
    }

    /**
     * 选择稀有度
     */
    fun selectRarity(rarity: String?) {
        _selectedRarity.value = rarity
        fetchMarketItems(reset = true)
    }

    /**
     * 切换价格排序
     */
    fun togglePriceOrder() {
        // Any value other than "asc", including null, becomes "asc".
        _priceOrder.value = if (_priceOrder.value == "asc") "desc" else "asc"
        fetchMarketItems(reset = true)
    }

    private var initialized = false

    /**
     * Fragment 恢复时刷新数据
     * 仅在非首次恢复时刷新
     */
    fun refreshOnResume() {
        // The first call only sets the flag and loads nothing. Data for that first showing comes
        // from other calls.
        if (!initialized) {
            initialized = true
            return
        }
        // 刷新热门碎片
        fetchHotFragments()
        // 刷新市场列表（reset=true 重置分页但保持当前分类筛选）
        fetchMarketItems(reset = true)
    }
}
