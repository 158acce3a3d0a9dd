/*
 * Drives a blind-box stock screen: fetchData loads the user's boxes, choosing an item stores it as
 * the selected box and shows a confirmation dialog, and openBox opens that box through the
 * repository. Two boolean LiveData flags decide which of the two dialogs is visible. The open
 * outcome is published as either a result or an error message, with the other set to null.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.BlindBoxBean
import com.chat.uikit.enity.BlindBoxResultBean
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.launch

class BlindBoxViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    private val _boxList = MutableLiveData<List<BlindBoxBean>>()
    val boxList: LiveData<List<BlindBoxBean>> = _boxList

    private val _selectedBox = MutableLiveData<BlindBoxBean>()
    val selectedBox: LiveData<BlindBoxBean> = _selectedBox

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _showBoxDialog = MutableLiveData(false)
    val showBoxDialog: LiveData<Boolean> = _showBoxDialog

    private val _showPieceDialog = MutableLiveData(false)
    val showPieceDialog: LiveData<Boolean> = _showPieceDialog

    private val _openResult = MutableLiveData<BlindBoxResultBean>()
    val openResult: LiveData<BlindBoxResultBean> = _openResult

    private val _openError = MutableLiveData<String>()
    val openError: LiveData<String> = _openError

    fun dismissDialog() {
        _showBoxDialog.value = false
        _showPieceDialog.value = false
    }

    fun openBox() {
        // openBox relies on onItemOpenBoxClick having stored a box first; without a selection it
        // returns without doing anything.
        val box = _selectedBox.value ?: return
        viewModelScope.launch {
            // 先关闭盲盒确认弹窗
            _showBoxDialog.value = false
            try {
                val result = repo.openBlindBox(box.warehouseId)
                _openResult.value = result
                // On success the error is cleared and on failure the result is cleared, so at most
                // one of the two holds a value after an open.
                _openError.value = null
            } catch (e: Exception) {
                e.printStackTrace()
                _openResult.value = null
                _openError.value = e.message ?: "开启失败"
            }
            // 无论成功失败都打开开启弹窗
            _showPieceDialog.value = true
        }
    }

    /**
     * Resets both outcome fields, so observers see null until the next openBox publishes a new
     * result or error.
     */
    fun clearOpenResult() {
        _openResult.value = null
        _openError.value = null
    }

    fun onItemOpenBoxClick(box: BlindBoxBean) {
        _selectedBox.value = box
        showBoxDialog()
    }

    fun showBoxDialog() {
        _showBoxDialog.value = true
    }

    fun showPieceDialog() {
        // Switches from the box dialog straight to the piece dialog without opening a box or
        // touching the open outcome.
        _showBoxDialog.value = false
        _showPieceDialog.value = true
    }

    fun fetchData() {
        viewModelScope.launch {
            _loading.value = true
            try {
                _boxList.value = repo.getUserBlindBoxStock()
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the list is replaced with an empty one rather than keeping the
                // previous stock.
                _boxList.value = emptyList()
            } finally {
                _loading.value = false
            }
        }
    }
}
