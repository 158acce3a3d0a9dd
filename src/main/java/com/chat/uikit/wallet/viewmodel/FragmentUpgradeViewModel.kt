/*
 * Loads fragment upgrade recipes from BlindBoxRepository and runs upgrade requests in
 * viewModelScope, exposing each state only as read-only LiveData. A successful upgrade stores its
 * response and then calls fetchData to reload the recipes. Because LiveData keeps its last value,
 * the UI should call clearResult after handling a success or error so that a new observer does not
 * see it again.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.uikit.enity.UpgradeRecipe
import com.chat.uikit.enity.UpgradeResponse
import com.chat.uikit.wallet.repository.BlindBoxRepository
import kotlinx.coroutines.launch

/**
 * 碎片升级 ViewModel
 *
 * 管理碎片升级配方的加载与升级操作。
 * 升级成功后自动刷新配方列表。
 */
class FragmentUpgradeViewModel : ViewModel() {

    private val repo = BlindBoxRepository()

    private val _recipes = MutableLiveData<List<UpgradeRecipe>>(emptyList())
    /** 升级配方列表 */
    val recipes: LiveData<List<UpgradeRecipe>> = _recipes

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _upgrading = MutableLiveData(false)
    /** 升级操作进行中标志 */
    val upgrading: LiveData<Boolean> = _upgrading

    private val _upgradeSuccess = MutableLiveData<UpgradeResponse?>(null)
    /** 升级成功结果 */
    val upgradeSuccess: LiveData<UpgradeResponse?> = _upgradeSuccess

    private val _upgradeError = MutableLiveData<String?>(null)
    /** 升级失败的错误信息，null 表示无错误 */
    val upgradeError: LiveData<String?> = _upgradeError

    /**
     * 加载碎片升级配方列表
     * 失败时降级为空列表。
     */
    fun fetchData() {
        // viewModelScope runs on the main dispatcher, so setting .value directly is allowed.
        viewModelScope.launch {
            _loading.value = true
            try {
                _recipes.value = repo.getUpgradeRecipes()
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure, any earlier recipes are replaced with an empty list rather than
                // kept.
                _recipes.value = emptyList()
            } finally {
                _loading.value = false
            }
        }
    }

    /**
     * 执行碎片升级操作
     * 成功后自动刷新配方列表。
     * @param recipe 要合成的升级配方
     * @param qty    合成次数
     */
    fun upgrade(recipe: UpgradeRecipe, qty: Int) {
        viewModelScope.launch {
            _upgrading.value = true
            // Clears an old error before the new attempt starts.
            _upgradeError.value = null
            try {
                _upgradeSuccess.value = repo.upgradeFragment(recipe.id, qty)
                // This runs only when upgradeFragment returns without throwing. fetchData starts
                // its own coroutine, so upgrading turns false before the refreshed list arrives.
                fetchData()
            } catch (e: Exception) {
                e.printStackTrace()
                // Uses a fixed message when the exception has no message.
                _upgradeError.value = e.message ?: "升级失败"
            } finally {
                _upgrading.value = false
            }
        }
    }

    /** 清除成功/错误信号 */
    fun clearResult() { _upgradeSuccess.value = null; _upgradeError.value = null }
}
