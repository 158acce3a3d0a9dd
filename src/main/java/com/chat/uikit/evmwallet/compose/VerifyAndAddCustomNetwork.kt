/*
 * Verifies and saves a custom network as a suspend function object. It reads the form from the
 * captured mutable states and writes progress and error flags back into them. It asks EVMRpcClient
 * for the endpoint's chain id and compares it with the typed one, and it stops early on a mismatch
 * or on any exception. On success it stores the network, selects it for the active wallet,
 * requests a home refresh and pops the back stack.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.chat.base.evmwallet.store.EVMCustomNetwork
import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.network.EVMRpcClient
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * Checks the entered RPC endpoint against the entered chain id, then stores the network,
 * selects it for the active wallet and leaves the screen.
 */
class VerifyAndAddCustomNetwork(
    private val context: Context,
    private val navVm: EVMNavViewModel,
    private val navController: NavController,
    private val isVerifying: MutableState<Boolean>,
    private val chainIdError: MutableState<String?>,
    private val rpcError: MutableState<String?>,
    private val rpcUrl: MutableState<String>,
    private val chainIdStr: MutableState<String>,
    private val name: MutableState<String>,
    private val symbol: MutableState<String>,
    private val explorer: MutableState<String>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Both errors are cleared before each attempt, so a message from an earlier run does not
        // stay on screen.
        isVerifying.value = true
        chainIdError.value = null
        rpcError.value = null
        try {
            val detectedChainId = EVMRpcClient.getChainId(rpcUrl.value)
            // A non-numeric or empty chain id makes toLong throw, and the catch below reports that
            // as a verify failure, not as a chain id error.
            val inputChainId = chainIdStr.value.toLong()
            if (detectedChainId != inputChainId) {
                chainIdError.value = context.getString(R.string.evm_custom_network_error_chain_id_mismatch)
                isVerifying.value = false
                return
            }
        } catch (e: Exception) {
            rpcError.value = context.getString(R.string.evm_custom_network_verify_fail)
            isVerifying.value = false
            return
        }
        // One key, built from the name, keys the stored network and is also recorded as the
        // wallet's selected network.
        val storageKey = EVMCustomNetworkStore.buildStorageKey(name.value)
        EVMCustomNetworkStore.addNetwork(
            context,
            EVMCustomNetwork(
                name.value,
                symbol.value.ifBlank { "ETH" },
                rpcUrl.value,
                chainIdStr.value.toLong(),
                explorer.value,
                storageKey
            )
        )
        EVMWalletStore.updateSelectedNetwork(context, EVMWalletStore.activeIndex, storageKey)
        isVerifying.value = false
        Toast.makeText(context, context.getString(R.string.evm_custom_network_success), Toast.LENGTH_SHORT).show()
        navVm.requestHomeRefresh()
        navController.popBackStack()
    }
}
