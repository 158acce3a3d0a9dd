/*
 * A view model that loads craftable fragment products and a summary from BlindBoxRepository,
 * exposes them as LiveData, and runs a compose request for a chosen product. fetchData starts two
 * independent coroutines, one for the list and one for the summary. compose calls the repository
 * and, on success, calls fetchData again. Success and error results stay set until
 * clearComposeResult resets them.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.chat.uikit.enity.ComposeProduct
import com.chat.uikit.enity.ComposeResponse
import com.chat.uikit.enity.ComposeSummary
import com.chat.uikit.wallet.repository.BlindBoxRepository

import kotlinx.coroutines.launch

class FragmentComposeViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    private val _products = MutableLiveData<List<ComposeProduct>>(emptyList())
    val products: LiveData<List<ComposeProduct>> = _products

    private val _summary = MutableLiveData(ComposeSummary())
    val summary: LiveData<ComposeSummary> = _summary

    /**
     * Number of loaded products whose canCompose is true. A failed list fetch does not reset it.
     */
    private val _canComposeCount = MutableLiveData(0)
    val canComposeCount: LiveData<Int> = _canComposeCount

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _composing = MutableLiveData(false)
    val composing: LiveData<Boolean> = _composing

    private val _composeSuccess = MutableLiveData<ComposeResponse?>(null)
    val composeSuccess: LiveData<ComposeResponse?> = _composeSuccess

    private val _composeError = MutableLiveData<String?>(null)
    val composeError: LiveData<String?> = _composeError

    /**
     * Only the list request drives the loading flag. If the summary request fails, the previous
     * summary stays in place.
     */
    fun fetchData() {
        viewModelScope.launch {
            _loading.value = true
            try {
                val list = repo.getComposeList()
                _products.value = list
                _canComposeCount.value = 0
                _canComposeCount.value = list.count { it.canCompose }
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the list is emptied, but canComposeCount keeps its last value.
                _products.value = emptyList()
            } finally {
                _loading.value = false
            }
        }

        viewModelScope.launch {
            try {
                _summary.value = repo.getComposeSummary()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun compose(product: ComposeProduct) {
        viewModelScope.launch {
            _composing.value = true
            _composeError.value = null
            try {
                // Always requests the product's maxQty, so no quantity is chosen here.
                val response = repo.composeFragment(product.recipeId, product.maxQty)
                _composeSuccess.value = response
                fetchData()
            } catch (e: Exception) {
                e.printStackTrace()
                // Exceptions without a message fall back to a fixed text.
                _composeError.value = e.message ?: "合成失败"
            } finally {
                _composing.value = false
            }
        }
    }

    /**
     * After this, observers that attach again see null rather than the last outcome.
     */
    fun clearComposeResult() {
        _composeSuccess.value = null
        _composeError.value = null
    }
}
