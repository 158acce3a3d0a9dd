/*
 * Holds the state for a guarantee-trading square screen: the top tab, categories, the selected
 * category tab, the search keyword and a paged item list. All of it is exposed as read-only
 * LiveData. Changing the category tab, searching or refreshing reloads from page 1. loadMore asks
 * for the next page only while fewer items are loaded than the reported total. Item loads go
 * through a single tracked job, so starting a new load cancels the one still running.
 */
package com.chat.uikit.square.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.GuaranteeCategory
import com.chat.uikit.enity.GuaranteeItem
import com.chat.uikit.square.repository.GuaranteeRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 担保交易 ViewModel
 */
class SquareViewModel : ViewModel() {

    private val repo = GuaranteeRepository()

    // 1级顶部分类
    private val _selectedTopTab = MutableLiveData(0)
    val selectedTopTab: LiveData<Int> = _selectedTopTab

    // 分类列表
    private val _categories = MutableLiveData<List<GuaranteeCategory>>(emptyList())
    val categories: LiveData<List<GuaranteeCategory>> = _categories

    // 当前选中Tab：recommend 或 某个分类
    private val _selectedCategoryTab = MutableLiveData<SquareCategoryTab>(SquareCategoryTab.Recommend)
    val selectedCategoryTab: LiveData<SquareCategoryTab> = _selectedCategoryTab

    // 商品列表
    private val _items = MutableLiveData<List<GuaranteeItem>>(emptyList())
    val items: LiveData<List<GuaranteeItem>> = _items

    // 总数量（用于判断 hasMore）
    private val _total = MutableLiveData(0)
    val total: LiveData<Int> = _total

    // 加载状态
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    // 搜索关键词
    private val _searchKeyword = MutableLiveData("")
    val searchKeyword: LiveData<String> = _searchKeyword

    /**
     * One-based page number. Reset to 1 on reset, raised by loadMore before fetching, and lowered
     * again if that page fails.
     */
    private var currentPage = 1
    private val pageSize = 20
    /**
     * The running item load, kept so the next fetchItems can cancel it before starting its own.
     */
    private var itemsJob: Job? = null

    /**
     * 选择1级顶部分类
     */
    fun selectTopTab(index: Int) {
        _selectedTopTab.value = index
    }

    /**
     * 选择分类标签（recommend 或 某个分类）
     */
    fun selectCategoryTab(tab: SquareCategoryTab) {
        _selectedCategoryTab.value = tab
        // A new tab means a new result set, so paging starts over instead of appending.
        fetchItems(reset = true)
    }

    /**
     * 搜索
     */
    fun search(keyword: String) {
        _searchKeyword.value = keyword
        fetchItems(reset = true)
    }

    /**
     * 获取分类列表
     */
    fun fetchCategories() {
        viewModelScope.launch {
            try {
                _categories.value = repo.getCategories()
            } catch (e: Exception) {
                e.printStackTrace()
                _categories.value = emptyList()
            }
        }
    }

    /**
     * 获取商品列表
     * @param reset 是否重置（刷新/切换分类/搜索时 true，加载更多时 false）
     */
    fun fetchItems(reset: Boolean = false) {
        if (reset) {
            currentPage = 1
            _items.value = emptyList()
        }
        // Cancels the previous load so a slow older response cannot overwrite results for the
        // newer tab or keyword.
        itemsJob?.cancel()
        itemsJob = viewModelScope.launch {
            _loading.value = true
            try {
                // The tab and keyword are read when the coroutine runs, so the latest selection is
                // used.
                val tab = _selectedCategoryTab.value ?: SquareCategoryTab.Recommend
                val keyword = _searchKeyword.value?.trim().orEmpty()

                val response = when (tab) {
                    is SquareCategoryTab.Recommend -> {
                        // 推荐：recommend=1
                        repo.getItems(recommend = 1, keyword = keyword, pageIndex = currentPage, pageSize = pageSize)
                    }
                    is SquareCategoryTab.Category -> {
                        // 分类：按分类 id 查询
                        repo.getItems(categoryId = tab.id, keyword = keyword, pageIndex = currentPage, pageSize = pageSize)
                    }
                }

                val newList = response.list
                _total.value = response.count

                // The first page replaces the list; later pages are appended to what is already
                // shown.
                if (reset || currentPage == 1) {
                    _items.value = newList
                } else {
                    // 追加
                    _items.value = (_items.value ?: emptyList()) + newList
                }
            } catch (e: Exception) {
                // Rethrows cancellation so a superseded load stops instead of being handled as a
                // failed request.
                if (e is CancellationException) throw e
                e.printStackTrace()
                if (reset || currentPage == 1) {
                    _items.value = emptyList()
                } else {
                    // Undoes loadMore's increment. If page 3 fails, the page goes back to 2, and
                    // the next loadMore requests page 3 again.
                    currentPage--
                }
            } finally {
                // A cancelled job leaves the flag alone, so it does not clear the loading state
                // owned by the job that replaced it.
                if (isActive) _loading.value = false
            }
        }
    }

    /**
     * 加载更多
     */
    fun loadMore() {
        val currentTotal = _total.value ?: 0
        val currentListSize = _items.value?.size ?: 0
        // With total 45 and 40 items loaded while idle, the page advances, for example from 2 to
        // 3. At 45 of 45, nothing is requested.
        if (currentListSize < currentTotal && _loading.value != true) {
            currentPage++
            fetchItems(reset = false)
        }
    }

    /**
     * 刷新
     */
    fun refresh() {
        // Categories and items load in separate coroutines, so neither waits for the other.
        fetchCategories()
        fetchItems(reset = true)
    }
}
