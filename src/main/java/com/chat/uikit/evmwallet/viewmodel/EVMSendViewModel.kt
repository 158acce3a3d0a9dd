/*
 * Drives the send screen. initScreen loads the token list and fee tiers, the setters edit the
 * form, prepareSend validates it, and send signs, broadcasts and waits for the receipt. All state
 * is one UiState in _uiState, replaced with copy on every change. step moves INPUT → SENDING →
 * CONFIRMING → SUCCESS, or back to INPUT with errorMsg when something fails. Native coins go out
 * as a plain value transfer, while other tokens become an ERC-20 transfer call to the token
 * contract with zero value. Fee tiers reload on token change because the gas limit depends on
 * whether the token is native.
 */
package com.chat.uikit.evmwallet.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.chat.base.evmwallet.crypto.Keccak256
import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.cache.EVMPriceCache
import com.chat.uikit.evmwallet.model.EVMFeeOption
import com.chat.uikit.evmwallet.model.EVMToken
import com.chat.uikit.evmwallet.network.EVMRpcClient
import com.chat.uikit.evmwallet.network.EVMTransactionSigner
import java.math.BigDecimal
import java.math.BigInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 转账 ViewModel：代币列表、手续费档位、输入校验，签名并广播交易后等待回执。
 */
class EVMSendViewModel(app: Application) : AndroidViewModel(app) {

    enum class SendStep { INPUT, SENDING, CONFIRMING, SUCCESS }

    data class UiState(
        val toAddress: String = "",
        val amount: String = "",
        val availableTokens: List<EVMToken> = emptyList(),
        val selectedToken: EVMToken? = null,
        val feeOptions: List<EVMFeeOption> = emptyList(),
        val selectedFeeIndex: Int = 1,
        val isFeeLoading: Boolean = false,
        val fieldError: String? = null,
        val step: SendStep = SendStep.INPUT,
        val errorMsg: String? = null,
        val txHash: String = "",
    )

    /**
     * Internal so the fetchTokensFromNetwork extension in this package can write the state as
     * well.
     */
    internal val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private fun activeNetwork(): EVMNetwork? =
        EVMWalletStore.activeWallet?.let { EVMNetworkConfig.findByStorageKey(it.selectedNetwork) }

    /**
     * Returns without change when there is no active wallet or its network is not found. The
     * preselected token is stored first so fetchTokensFromNetwork keeps it instead of choosing the
     * first token. A failed token fetch is swallowed by runCatching, so the fee tiers still load.
     */
    fun initScreen(preselectedToken: EVMToken?) {
        val wallet = EVMWalletStore.activeWallet ?: return
        val network = activeNetwork() ?: return
        _uiState.value = _uiState.value.copy(selectedToken = preselectedToken)
        viewModelScope.launch {
            runCatching { fetchTokensFromNetwork(wallet.evmAddress, network) }
            loadFees(network)
        }
    }

    fun setAddress(address: String) {
        _uiState.value = _uiState.value.copy(toAddress = address.trim(), fieldError = null)
    }

    fun setAmount(amount: String) {
        _uiState.value = _uiState.value.copy(amount = amount.trim(), fieldError = null)
    }

    /** Native coin: balance minus the selected fee; tokens: the whole balance. */
    fun setMaxAmount() {
        val state = _uiState.value
        val token = state.selectedToken ?: return
        // Worked case: balance 1.0 and a tier of 20 gwei × 21000 gas give 420000000000000 wei,
        // which is 0.00042 after moving the point 18 places. The max becomes 0.99958. The fee is
        // always read with 18 decimals.
        var max = BigDecimal.valueOf(token.balance)
        if (token.isNative) {
            val fee = state.feeOptions.getOrNull(state.selectedFeeIndex)
            if (fee != null) {
                val feeWei = fee.getSendGasPrice().multiply(BigInteger.valueOf(fee.gasLimit))
                max -= BigDecimal(feeWei).movePointLeft(18)
            }
        }
        // A fee larger than the balance is clamped to 0. toPlainString keeps the text free of
        // exponents, so 10 stays "10" rather than "1E+1".
        val text = max.max(BigDecimal.ZERO).stripTrailingZeros().toPlainString()
        _uiState.value = state.copy(amount = text, fieldError = null)
    }

    fun selectToken(token: EVMToken) {
        _uiState.value = _uiState.value.copy(selectedToken = token, fieldError = null)
        // The fees reload because the gas limit in loadFees is 21000 for a native coin and 65000
        // for a token.
        activeNetwork()?.let { network -> viewModelScope.launch { loadFees(network) } }
    }

    fun selectFee(index: Int) {
        _uiState.value = _uiState.value.copy(selectedFeeIndex = index)
    }

    /**
     * Checks only that fields are present and that no send is running. Address format and balance
     * are checked in prepareSend.
     */
    fun canSend(): Boolean {
        val state = _uiState.value
        return state.step == SendStep.INPUT && state.selectedToken != null && state.feeOptions.isNotEmpty() &&
            state.toAddress.isNotBlank() && state.amount.isNotBlank()
    }

    /** Checks the form; on a fault sets [UiState.fieldError] and returns false. */
    fun prepareSend(): Boolean {
        val state = _uiState.value
        val ctx = getApplication<Application>()
        val token = state.selectedToken ?: return false
        val amount = state.amount.toBigDecimalOrNull()
        // Only the first failing check is reported, in order: address, then amount parse and sign,
        // then balance. Balance is compared in whole token units, so "0.5" against a balance of
        // 0.4 reports the balance error.
        val error = when {
            !isValidEvmAddress(state.toAddress) -> ctx.getString(R.string.evm_send_error_address)
            amount == null || amount.signum() <= 0 -> ctx.getString(R.string.evm_send_error_amount)
            amount > BigDecimal.valueOf(token.balance) -> ctx.getString(R.string.evm_send_error_balance)
            else -> null
        }
        // Clears errorMsg from an earlier failed send so only the new field result is shown.
        _uiState.value = state.copy(fieldError = error, errorMsg = null)
        return error == null
    }

    fun send(privateKeyBytes: ByteArray) {
        val wallet = EVMWalletStore.activeWallet ?: return
        val network = activeNetwork() ?: return
        val state = _uiState.value
        val token = state.selectedToken ?: return
        val fee = state.feeOptions.getOrNull(state.selectedFeeIndex) ?: return
        // Scales the amount text to base units: "1.5" with 6 decimals gives 1500000. toBigInteger
        // drops any digits past the token's decimals, so "0.1234567" gives 123456.
        val amountUnits = BigDecimal(state.amount).movePointRight(token.decimals).toBigInteger()
        // The step becomes SENDING before the coroutine starts, so canSend turns false at once and
        // a second tap cannot start another send.
        _uiState.value = state.copy(step = SendStep.SENDING, errorMsg = null)
        viewModelScope.launch {
            try {
                val hash = withContext(Dispatchers.IO) {
                    // For a token the transaction targets the contract, and the real recipient
                    // travels inside the call data.
                    val to = if (token.isNative) state.toAddress else token.contractAddress
                    val value = if (token.isNative) amountUnits else BigInteger.ZERO
                    val data = if (token.isNative) ByteArray(0) else transferData(state.toAddress, amountUnits)
                    // A native coin uses the tier's gas limit (21000). A token's gas is estimated
                    // for the encoded call with zero value from the wallet address, so the tier's
                    // 65000 is only used for the displayed fee.
                    val gasLimit = if (token.isNative) fee.gasLimit else EVMRpcClient.estimateGas(
                        network.rpcUrl, to, BigInteger.ZERO, "0x" + data.joinToString("") { "%02x".format(it) }, wallet.evmAddress
                    )
                    // The nonce is read just before signing, from the same RPC node used for gas.
                    val nonce = EVMRpcClient.getTransactionCount(network.rpcUrl, wallet.evmAddress)
                    // EIP-1559 networks are signed with the tier's tip and max fee, and other
                    // networks with the single legacy gas price.
                    val signed = if (network.isEIP1559) {
                        EVMTransactionSigner.signEIP1559(
                            network.chainId, nonce, fee.maxPriorityFeePerGas, fee.maxFeePerGas, gasLimit,
                            to, value, data, privateKeyBytes
                        )
                    } else {
                        EVMTransactionSigner.signLegacy(
                            network.chainId, nonce, fee.getSendGasPrice(), gasLimit, to, value, data, privateKeyBytes
                        )
                    }
                    // Only the broadcast may go to a preferred RPC URL for the network. Nonce, gas
                    // estimate and receipt all use network.rpcUrl.
                    EVMRpcClient.sendRawTransaction(EVMRpcClient.preferredSendRpcUrl(network.storageKey, network.rpcUrl), signed)
                }
                // CONFIRMING is set with the hash so the screen can show the hash while the
                // receipt is awaited.
                _uiState.value = _uiState.value.copy(step = SendStep.CONFIRMING, txHash = hash)
                val receipt = EVMRpcClient.waitForTransactionReceipt(network.rpcUrl, hash)
                // Receipt status "0x1" means the transaction succeeded. Any other status, or a
                // null receipt, returns to INPUT with the failure text so the user can retry.
                _uiState.value = when (receipt?.status) {
                    "0x1" -> _uiState.value.copy(step = SendStep.SUCCESS)
                    else -> _uiState.value.copy(
                        step = SendStep.INPUT,
                        errorMsg = getApplication<Application>().getString(R.string.evm_tx_status_failed),
                    )
                }
            } catch (e: Exception) {
                // Any exception during signing, broadcast or waiting returns the form to INPUT
                // with the exception's message.
                _uiState.value = _uiState.value.copy(step = SendStep.INPUT, errorMsg = e.message)
            }
        }
    }

    /** Slow / standard / fast tiers from the fee history (or the gas price where there is none). */
    private suspend fun loadFees(network: EVMNetwork) {
        // isFeeLoading is set before the network call and cleared at the end whether or not the
        // fetch worked.
        _uiState.value = _uiState.value.copy(isFeeLoading = true)
        // With no token selected yet, the native gas limit is assumed.
        val isNative = _uiState.value.selectedToken?.isNative ?: true
        val gasLimit = if (isNative) 21_000L else 65_000L
        val price = EVMPriceCache.getPrice(network.symbol)
        // Any failure in fetching or formatting yields an empty list, and canSend then stays
        // false.
        val options = runCatching {
            val history = EVMRpcClient.getFeeHistoryOrFallback(network.rpcUrl, network.isLayer2)
            listOf(
                Triple("慢", "Slow", history.slowTip),
                Triple("标准", "Standard", history.normalTip),
                Triple("快", "Fast", history.fastTip),
            ).map { (title, titleEn, tip) ->
                val maxFee = history.maxFeePerGas(tip)
                // The effective price feeds the displayed gwei, fee and fiat values and serves as
                // the legacy gasPrice. maxFee and the tip are kept for EIP-1559 signing.
                val effective = history.effectiveGasPrice(tip)
                EVMFeeOption(
                    title = title,
                    titleEn = titleEn,
                    time = "",
                    gweiLabel = EVMFeeOption.formatGweiLabel(effective),
                    feeStr = EVMFeeOption.formatFeeEth(gasLimit, effective, network.symbol),
                    fiatStr = EVMFeeOption.formatFiatUsd(gasLimit, effective, price),
                    maxFeePerGas = maxFee,
                    maxPriorityFeePerGas = tip,
                    gasPrice = effective,
                    gasLimit = gasLimit,
                    isEIP1559 = network.isEIP1559,
                )
            }
        }.getOrDefault(emptyList())
        _uiState.value = _uiState.value.copy(feeOptions = options, isFeeLoading = false)
    }

    // transfer(address,uint256): selector, then the padded recipient and amount
    private fun transferData(to: String, amount: BigInteger): ByteArray {
        // Result is 4 + 32 + 32 = 68 bytes. For example, an amount of 1000000 becomes hex "f4240",
        // left-padded with zeros to 64 characters, after the recipient's 40 hex digits padded the
        // same way.
        return Keccak256.hexToBytes("a9059cbb" + to.removePrefix("0x").lowercase().padStart(64, '0') + amount.toString(16).padStart(64, '0'))
    }

    companion object {
        /**
         * Exactly 40 hex digits after "0x", in any mix of letter case. isValidEvmAddress trims
         * first, so surrounding spaces still pass.
         */
        private val ADDRESS = Regex("^0x[0-9a-fA-F]{40}$")

        fun isValidEvmAddress(address: String): Boolean = ADDRESS.matches(address.trim())
    }
}
