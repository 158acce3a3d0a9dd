/*
 * Backs a screen listing the user's fragments: it loads them from BlindBoxRepository, lets the
 * user search and multi-select them, and submits a sale. fetchData stores the full list, and
 * applyFilter derives the visible list from it and the current query, so a new search never needs
 * a network call. Selection holds ids, not items, and is checked against the visible list. The
 * sale coroutine reports through selling, sellResult and sellError, then triggers a reload.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.FragmentSellResponse
import com.chat.uikit.enity.MyFragmentItem
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.launch

class FragmentWarehouseViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    /**
     * Unfiltered repository result; _fragments is always recomputed from it by applyFilter, never
     * set directly except on load failure.
     */
    private val _allFragments = MutableLiveData<List<MyFragmentItem>>(emptyList())
    private val _fragments = MutableLiveData<List<MyFragmentItem>>(emptyList())

    val fragments: LiveData<List<MyFragmentItem>> = _fragments

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _selectedIds = MutableLiveData<Set<Long>>(emptySet())
    val selectedIds: LiveData<Set<Long>> = _selectedIds

    private val _isSelectMode = MutableLiveData(false)
    val isSelectMode: LiveData<Boolean> = _isSelectMode

    private val _searchQuery = MutableLiveData("")
    val searchQuery: LiveData<String> = _searchQuery

    private val _selling = MutableLiveData(false)
    val selling: LiveData<Boolean> = _selling

    private val _sellResult = MutableLiveData<FragmentSellResponse?>(null)
    val sellResult: LiveData<FragmentSellResponse?> = _sellResult

    private val _sellError = MutableLiveData<String?>(null)
    val sellError: LiveData<String?> = _sellError

    fun fetchData() {
        viewModelScope.launch {
            _loading.value = true

            try {
                val myFragments = repo.getMyFragments()
                _allFragments.value = myFragments
                applyFilter()
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure both lists are emptied, so the screen shows nothing rather than a
                // stale list.
                _allFragments.value = emptyList()
                _fragments.value = emptyList()
            } finally {
                _loading.value = false
            }
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        applyFilter()
    }

    // Hides fragments already on sale, then matches the query against name or description
    private fun applyFilter() {
        // A missing query counts as empty, and surrounding spaces are ignored, so "  " shows every
        // item not on sale.
        val query = _searchQuery.value?.trim().orEmpty()
        val all = _allFragments.value.orEmpty().filter { !it.onSale }

        _fragments.value = if (query.isEmpty()) {
            all
        } else {
            all.filter {
                it.name.contains(query, ignoreCase = true) ||
                        it.description.contains(query, ignoreCase = true)
            }
        }
    }

    fun toggleSelectMode() {
        val current = _isSelectMode.value ?: false
        _isSelectMode.value = !current
        // Selection is cleared only when leaving select mode, not when entering it.
        if (current) {
            _selectedIds.value = emptySet()
        }
    }

    fun toggleSelect(userFragmentId: Long) {
        val current = _selectedIds.value?.toMutableSet() ?: mutableSetOf()
        if (current.contains(userFragmentId)) {
            current.remove(userFragmentId)
        } else {
            current.add(userFragmentId)
        }
        _selectedIds.value = current
    }

    fun selectAll() {
        val items = _fragments.value.orEmpty()
        val currentSelected = _selectedIds.value ?: emptySet()
        val allIds = items.map { it.userFragmentId }.toSet()

        // Acts as a toggle over visible items: with visible ids {1,2}, a selection {1} becomes
        // {1,2}, while {1,2,5} becomes empty because it already covers all of them.
        _selectedIds.value = if (currentSelected.containsAll(allIds)) {
            emptySet()
        } else {
            allIds
        }
    }

    fun getSelectedFragments(): List<MyFragmentItem> {
        val ids = _selectedIds.value.orEmpty()
        // Selected ids hidden by the current search are not returned.
        return _fragments.value.orEmpty().filter { it.userFragmentId in ids }
    }

    fun isAllSelected(): Boolean {
        val items = _fragments.value.orEmpty()
        val selected = _selectedIds.value.orEmpty()
        // An empty visible list reports false, even though an empty set trivially contains all its
        // ids.
        return items.isNotEmpty() && selected.containsAll(items.map { it.userFragmentId }.toSet())
    }

    fun sellFragments(userFragmentIds: List<Long>, price: Double, chatPwd: String) {
        viewModelScope.launch {
            _selling.value = true
            _sellError.value = null

            try {
                val response = repo.sellFragments(
                    userFragmentIds,
                    price,
                    chatPwd
                )
                _sellResult.value = response
                // Selection is cleared only after a successful sale, so a failed attempt keeps the
                // user's choice.
                _selectedIds.value = emptySet()
                // fetchData launches its own coroutine, so selling turns false before the
                // refreshed list arrives.
                fetchData()
            } catch (e: Exception) {
                e.printStackTrace()
                // Falls back to a fixed message when the exception carries none.
                _sellError.value = e.message ?: "挂单失败"
            } finally {
                _selling.value = false
            }
        }
    }

    /**
     * Both values are reset together so observers do not react again to an old outcome.
     */
    fun clearSellResult() {
        _sellResult.value = null
        _sellError.value = null
    }
}
