/*
 * Adds a custom token for one wallet and network from the form's state holders. It rejects tokens
 * already in the assets and networks that AlchemyClient does not support, then fetches metadata to
 * replace or fill in the typed fields. It then stores the token, refreshes the home screen and
 * leaves the screen. The loading flag is set on entry and cleared on every exit path.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.chat.base.evmwallet.store.EVMCustomToken
import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletEntry
import com.chat.uikit.R
import com.chat.uikit.evmwallet.network.AlchemyClient
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel

internal suspend fun addCustomToken(
    wallet: EVMWalletEntry,
    context: Context,
    navVm: EVMNavViewModel,
    navController: NavController,
    isLoadingDelegate: MutableState<Boolean>,
    selectedNetworkDelegate: MutableState<String>,
    contractAddrDelegate: MutableState<String>,
    tokenSymbolDelegate: MutableState<String>,
    tokenNameDelegate: MutableState<String>,
    tokenDecimalsDelegate: MutableIntState,
    tokenIconUrlDelegate: MutableState<String>,
    isFetchingMetaDelegate: MutableState<Boolean>,
) {
    // Set before any suspending work; each of the four exits below, three early returns and the
    // success path, resets it to false.
    isLoadingDelegate.value = true

    // The check uses the raw selected network value and the contract address as typed, before any
    // network request is made.
    val duplicate = isTokenAlreadyInAssets(
        context,
        wallet.evmAddress,
        selectedNetworkDelegate.value,
        contractAddrDelegate.value
    )
    if (duplicate) {
        isLoadingDelegate.value = false
        Toast.makeText(
            context,
            context.getString(R.string.evm_add_token_error_already_in_list),
            Toast.LENGTH_SHORT
        ).show()
        return
    }

    // These typed values are kept only when the fetch below returns null and at least one of
    // symbol or name is non-blank.
    var resolvedSymbol = tokenSymbolDelegate.value
    var resolvedName = tokenNameDelegate.value
    var resolvedDecimals = tokenDecimalsDelegate.intValue
    var resolvedIcon = tokenIconUrlDelegate.value

    if (!com.chat.uikit.evmwallet.network.AlchemyClient.supportsAlchemy(selectedNetworkDelegate.value)) {
        isLoadingDelegate.value = false
        Toast.makeText(
            context,
            context.getString(R.string.evm_add_token_error_network_unsupported),
            Toast.LENGTH_SHORT
        ).show()
        return
    }

    val fetched = fetchMetadata(
        contractAddrDelegate = contractAddrDelegate,
        selectedNetworkDelegate = selectedNetworkDelegate,
        isFetchingMetaDelegate = isFetchingMetaDelegate,
        tokenSymbolDelegate = tokenSymbolDelegate,
        tokenNameDelegate = tokenNameDelegate,
        tokenDecimalsDelegate = tokenDecimalsDelegate,
        tokenIconUrlDelegate = tokenIconUrlDelegate,
        applyAutofill = true
    )
    // A fetched result replaces all four typed values outright, even where a fetched field is
    // blank.
    if (fetched != null) {
        resolvedSymbol = fetched.symbol
        resolvedName = fetched.name
        resolvedDecimals = fetched.decimals
        resolvedIcon = fetched.logo
    } else if (resolvedSymbol.isBlank() && resolvedName.isBlank()) {
        // With no fetched result and both typed symbol and name blank, nothing usable remains, so
        // the add stops here.
        isLoadingDelegate.value = false
        Toast.makeText(
            context,
            context.getString(R.string.evm_add_token_error_fetch_failed),
            Toast.LENGTH_SHORT
        ).show()
        return
    }
    // Example: if symbol and name are both blank at this point, symbol becomes
    // shortContract(address) and name takes that same value; a blank name alone falls back to the
    // symbol.
    val symbol = resolvedSymbol.ifBlank { shortContract(contractAddrDelegate.value) }
    val name = resolvedName.ifBlank { symbol }

    // The token is saved under the canonical key of the selected network, not the raw selection.
    val storageKey = EVMNetworkConfig.canonicalStorageKey(selectedNetworkDelegate.value)
    val token = EVMCustomToken(
        contractAddress = contractAddrDelegate.value,
        symbol = symbol,
        name = name,
        decimals = resolvedDecimals,
        iconUrl = resolvedIcon,
        network = storageKey,
        walletAddress = wallet.evmAddress
    )
    EVMCustomTokenStore.addToken(context, token)

    isLoadingDelegate.value = false
    Toast.makeText(
        context,
        context.getString(R.string.evm_add_token_success, symbol),
        Toast.LENGTH_SHORT
    ).show()
    // The refresh is requested before the pop, while this screen is still on the back stack.
    navVm.requestHomeRefresh()
    navController.popBackStack()
}
