/*
 * Loads a points activity through WalletRepository and publishes it, a loading flag, an error
 * message and an invite code as read-only LiveData over private mutable fields. Each loader runs
 * in viewModelScope, raises loading and clears the old error, then stores the result or the
 * exception message.
 */
package com.chat.uikit.wallet.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.utils.AccountManager
import com.chat.uikit.enity.PointsActivity
import com.chat.uikit.wallet.repository.WalletRepository
import kotlinx.coroutines.launch

class InvitationViewModel : ViewModel() {
    private val repo = WalletRepository()

    private val _pointsActivity = MutableLiveData<PointsActivity?>(null)
    val pointsActivity: LiveData<PointsActivity?> = _pointsActivity

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _inviteCode = MutableLiveData("")
    val inviteCode: LiveData<String> = _inviteCode

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    fun fetchPointsActivity() {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            // Any Exception is caught, so loading is still reset below and a failed request keeps
            // the last loaded points activity.
            try {
                _pointsActivity.value = repo.getPoints()
            } catch (e: Exception) {
                e.printStackTrace()
                // The message can be null, so a failure may leave error null.
                _error.value = e.message
            }
            _loading.value = false
        }
    }

    // Submits the inviter's key, stores it locally and reloads the points activity.
    fun getRefer(pubKey: String,context: Context) {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            try {
                _pointsActivity.value = repo.getRefer(pubKey)
                // The key is saved only if the referral call returns without throwing.
                AccountManager(context).saveInvitePubKey(pubKey)
                // Starts its own coroutine, whose result replaces the value just set from the
                // referral response.
                fetchPointsActivity()
            } catch (e: Exception) {
                e.printStackTrace()
                _error.value = e.message
            }
            _loading.value = false
        }
    }
}
