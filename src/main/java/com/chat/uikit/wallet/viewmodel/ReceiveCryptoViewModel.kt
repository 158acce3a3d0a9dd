/*
 * Loads the networks on which USDT can be received and exposes them, along with loading and error
 * state, as LiveData for the receive screen. load reads the bundled fallback file first, then
 * fetches the wallet overview and token list from the repository and turns them into display rows.
 * Rows come from the USDT token's networks if there are any, otherwise from the USDT asset's
 * deposit addresses, otherwise from the fallback file alone. Labels and addresses the server
 * leaves blank are filled from the fallback entry with the same uppercased network key.
 */
package com.chat.uikit.wallet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.chat.uikit.R
import com.chat.uikit.enity.ReceiveUsdtAssetFile
import com.chat.uikit.enity.ReceiveUsdtNetworkDisplay
import com.chat.uikit.enity.WalletAsset
import com.chat.uikit.enity.WalletOverview
import com.chat.uikit.enity.WalletToken
import com.chat.uikit.wallet.repository.WalletRepository
import kotlinx.coroutines.launch

class ReceiveCryptoViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = WalletRepository()

    private val _networks = MutableLiveData<List<ReceiveUsdtNetworkDisplay>>(emptyList())
    val networks: LiveData<List<ReceiveUsdtNetworkDisplay>> = _networks

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    fun load() {
        viewModelScope.launch {
            _loading.value = true
            _error.value = null
            val app = getApplication<Application>()
            // The fallback is read before the try so that the catch branch can still use it; its
            // own failures give an empty file rather than an exception.
            val fallback = readFallbackAssets(app)
            try {
                val overview = repo.getWalletOverview()
                val tokens = repo.getWalletTokens()
                _networks.value = buildNetworkList(overview, tokens, fallback, app)
            } catch (e: Exception) {
                e.printStackTrace()
                _error.value = e.message
                val fallbackList = buildFromFallbackOnly(fallback, app)
                // An empty fallback leaves the previous list in place, so a failed reload does not
                // wipe rows already shown.
                if (fallbackList.isNotEmpty()) {
                    _networks.value = fallbackList
                }
            }
            // Reached after both success and a caught failure, so the loading flag is cleared
            // either way.
            _loading.value = false
        }
    }

    // Bundled asset with the networks to show when the API gives none
    private fun readFallbackAssets(app: Application): ReceiveUsdtAssetFile {
        // A read or parse error, or a null parse result, gives a default ReceiveUsdtAssetFile, and
        // the builders map its networks.
        return try {
            app.assets.open(ASSET_FILE_NAME).bufferedReader().use { reader ->
                JSON.parseObject(reader.readText(), ReceiveUsdtAssetFile::class.java)
                    ?: ReceiveUsdtAssetFile()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ReceiveUsdtAssetFile()
        }
    }

    private fun buildNetworkList(
        overview: WalletOverview,
        tokens: List<WalletToken>,
        fallback: ReceiveUsdtAssetFile,
        app: Application
    ): List<ReceiveUsdtNetworkDisplay> {
        val usdtToken = tokens.firstOrNull { it.symbol.equals("USDT", ignoreCase = true) }
        val usdtAsset = overview.assets.firstOrNull { it.tokenSymbol.equals("USDT", ignoreCase = true) }
        val lowFee = app.getString(R.string.receive_crypto_low_fee)
        // Uppercased keys make lookups case-insensitive: "trc20" from the server finds a fallback
        // entry "TRC20". If two entries share a key, associateBy keeps the last one.
        val fallbackByKey = fallback.networks.associateBy { it.network.uppercase() }

        // An empty network list counts as absent, so the code falls through to the deposit
        // addresses.
        val fromTokens = usdtToken?.networks?.takeIf { it.isNotEmpty() }
        if (fromTokens != null) {
            return fromTokens.map { net ->
                val key = net.network.uppercase()
                val fb = fallbackByKey[key]
                ReceiveUsdtNetworkDisplay(
                    net.network.uppercase(),
                    net.label.ifBlank { fb?.fullLabel ?: net.network },
                    net.feeLevel.ifBlank { lowFee },
                    resolveAddress(usdtAsset, net.network, fb?.address)
                )
            }
        }

        val fromDeposits = usdtAsset?.depositAddresses?.takeIf { it.isNotEmpty() }
        if (fromDeposits != null) {
            return fromDeposits.map { deposit ->
                val key = deposit.network.uppercase()
                val fb = fallbackByKey[key]
                ReceiveUsdtNetworkDisplay(
                    deposit.network.uppercase(),
                    fb?.fullLabel ?: deposit.network,
                    lowFee,
                    deposit.address.ifBlank { fb?.address ?: "" }
                )
            }
        }

        return buildFromFallbackOnly(fallback, app)
    }

    private fun resolveAddress(
        usdtAsset: WalletAsset?,
        networkKey: String,
        fallbackAddress: String?
    ): String {
        // The address comes from the first non-blank deposit address whose network matches
        // case-insensitively. Failing that it uses the fallback address, and then an empty string.
        val fromDeposit = usdtAsset?.depositAddresses
            ?.firstOrNull { it.network.equals(networkKey, ignoreCase = true) }
            ?.address
            ?.takeIf { it.isNotBlank() }
        return fromDeposit ?: fallbackAddress ?: ""
    }

    private fun buildFromFallbackOnly(
        fallback: ReceiveUsdtAssetFile,
        app: Application
    ): List<ReceiveUsdtNetworkDisplay> {
        val lowFee = app.getString(R.string.receive_crypto_low_fee)
        // Each fallback entry becomes one row with the low-fee text. An entry without a label
        // shows its raw network name.
        return fallback.networks.map { item ->
            ReceiveUsdtNetworkDisplay(
                item.network.uppercase(),
                item.fullLabel.ifBlank { item.network },
                lowFee,
                item.address
            )
        }
    }

    companion object {
        private const val ASSET_FILE_NAME = "wallet_receive_usdt.json"
    }
}
