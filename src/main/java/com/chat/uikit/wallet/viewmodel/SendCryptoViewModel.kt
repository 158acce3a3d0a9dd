/*
 * Backs a send-crypto screen with read-only LiveData, each fed by a private mutable copy.
 * fetchTokens first loads wallet assets into a map keyed by symbol, then loads the token list and
 * picks a default token. selectToken reads that map to set the balance and resets the network.
 * send checks its input against that balance before it posts a request. The picker and clear
 * functions only flip flags or reset values, so fetchTokens needs to run before any token is
 * selected if balances are to be non-zero.
 */
package com.chat.uikit.wallet.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.chat.uikit.R
import com.chat.uikit.enity.SendCryptoRequest
import com.chat.uikit.enity.TokenNetwork
import com.chat.uikit.enity.WalletAsset
import com.chat.uikit.enity.WalletToken
import com.chat.uikit.wallet.repository.WalletRepository

import kotlinx.coroutines.launch

class SendCryptoViewModel : ViewModel() {

    private val repo = WalletRepository()

    private val _tokens = MutableLiveData<List<WalletToken>>(emptyList())
    val tokens: LiveData<List<WalletToken>> = _tokens

    private val _selectedToken = MutableLiveData<WalletToken?>(null)
    val selectedToken: LiveData<WalletToken?> = _selectedToken

    private val _selectedNetwork = MutableLiveData<TokenNetwork?>(null)
    val selectedNetwork: LiveData<TokenNetwork?> = _selectedNetwork

    private val _selectedBalance = MutableLiveData<Double>(0.0)
    val selectedBalance: LiveData<Double> = _selectedBalance

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _sending = MutableLiveData(false)
    val sending: LiveData<Boolean> = _sending

    private val _showTokenPicker = MutableLiveData(false)
    val showTokenPicker: LiveData<Boolean> = _showTokenPicker

    private val _showNetworkPicker = MutableLiveData(false)
    val showNetworkPicker: LiveData<Boolean> = _showNetworkPicker

    private val _sendSuccess = MutableLiveData(false)
    val sendSuccess: LiveData<Boolean> = _sendSuccess

    private val _successMsg = MutableLiveData<String?>(null)
    val successMsg: LiveData<String?> = _successMsg

    private val _error = MutableLiveData<SendCryptoErrorDisplay?>(null)
    val error: LiveData<SendCryptoErrorDisplay?> = _error

    /**
     * Keys are upper-cased token symbols. If the overview call fails, the map stays empty, so
     * every balance reads 0.0 and send rejects any positive amount as insufficient.
     */
    private var assetMap: Map<String, WalletAsset> = emptyMap()

    fun fetchTokens() {
        viewModelScope.launch {
            _loading.value = true
            // load wallet balances for selected token balance calc
            try {
                val overview = repo.getWalletOverview()
                // For duplicate symbols, associateBy keeps the last asset.
                assetMap = overview.assets.associateBy { it.tokenSymbol.uppercase() }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val result = repo.getWalletTokens()
                _tokens.value = result
                // A default is set only when nothing is selected yet, so a refetch keeps the
                // user's pick. For tokens [BTC, usdt], usdt wins because the match ignores case;
                // for [BTC, ETH], BTC is chosen.
                if (result.isNotEmpty() && _selectedToken.value == null) {
                    // prefer USDT if available
                    val usdt = result.firstOrNull { it.symbol.equals("USDT", true) }
                    selectToken(usdt ?: result.first())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // If the exception has no message, the error is set to null and nothing is shown.
                _error.value = e.message?.let { SendCryptoErrorDisplay.FromText(it) }
            }
            _loading.value = false
        }
    }

    /**
     * The symbol is upper-cased to match the assetMap keys, and an unknown asset gives a balance
     * of 0.0. The network resets to the token's first one, or to null if it has none, and a null
     * network makes send return without any error.
     */
    fun selectToken(token: WalletToken) {
        _selectedToken.value = token
        val asset = assetMap[token.symbol.uppercase()]
        _selectedBalance.value = asset?.balance ?: 0.0
        // default network: first in list
        _selectedNetwork.value = token.networks.firstOrNull()
    }

    fun selectNetwork(network: TokenNetwork) {
        _selectedNetwork.value = network
    }

    /**
     * Without a token or network, send returns silently. Checks run in order: blank address, then
     * amount parse, then balance. With balance 5.0, "abc" and "0" give invalid amount, "5.5" gives
     * insufficient balance, and "5" passes.
     */
    fun send(toAddress: String, amount: String) {
        val token = _selectedToken.value ?: return
        val network = _selectedNetwork.value ?: return
        val balance = _selectedBalance.value ?: 0.0

        if (toAddress.isBlank()) {
            _error.value = SendCryptoErrorDisplay.FromRes(R.string.send_crypto_error_recipient_required)
            return
        }
        val amt = amount.toDoubleOrNull()
        if (amt == null || amt <= 0) {
            _error.value = SendCryptoErrorDisplay.FromRes(R.string.send_crypto_error_invalid_amount)
            return
        }
        if (amt > balance) {
            _error.value = SendCryptoErrorDisplay.FromRes(R.string.send_crypto_error_insufficient_balance)
            return
        }

        viewModelScope.launch {
            _sending.value = true
            _error.value = null
            try {
                val request = SendCryptoRequest(
                    token.symbol,
                    network.network,
                    toAddress,
                    amount.toDouble()
                )
                val response = repo.sendCrypto(request)
                _successMsg.value = response.msg
                _sendSuccess.value = true
            } catch (e: Exception) {
                e.printStackTrace()
                // When the exception carries no message, the generic send_failed resource is used
                // instead.
                _error.value = e.message?.let { SendCryptoErrorDisplay.FromText(it) }
                    ?: SendCryptoErrorDisplay.FromRes(R.string.send_failed)
            }
            _sending.value = false
        }
    }

    fun clearError() { _error.value = null }
    /**
     * Resets both the success flag and the message.
     */
    fun clearSuccess() { _sendSuccess.value = false; _successMsg.value = null }
    fun showNetworkPicker() { _showNetworkPicker.value = true }
    fun dismissNetworkPicker() { _showNetworkPicker.value = false }
    fun showTokenPicker() { _showTokenPicker.value = true }
    fun dismissTokenPicker() { _showTokenPicker.value = false }
}
