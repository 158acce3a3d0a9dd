/*
 * Refreshes the autofilled token fields after the contract address may have changed. An invalid
 * address fetches nothing, and a blank one also clears the fields. A valid address clears them and
 * then calls fetchMetadata with autofill on, ignoring its return value.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.chat.uikit.evmwallet.viewmodel.EVMSendViewModel

internal suspend fun fetchTokenMetadataForAddress(
    contractAddrDelegate: MutableState<String>,
    tokenSymbolDelegate: MutableState<String>,
    tokenNameDelegate: MutableState<String>,
    tokenIconUrlDelegate: MutableState<String>,
    tokenDecimalsDelegate: MutableIntState,
    selectedNetworkDelegate: MutableState<String>,
    isFetchingMetaDelegate: MutableState<Boolean>,
) {
    // A non-blank but invalid address, such as one still being typed, returns with the earlier
    // metadata left in place.
    if (!EVMSendViewModel.isValidEvmAddress(contractAddrDelegate.value)) {
        if (contractAddrDelegate.value.isBlank()) {
            resetTokenMetadata(
                tokenSymbolDelegate,
                tokenNameDelegate,
                tokenIconUrlDelegate,
                tokenDecimalsDelegate
            )
        }
        return
    }

    // Clearing first means no previous token's metadata is shown while the suspending fetch runs.
    resetTokenMetadata(
        tokenSymbolDelegate,
        tokenNameDelegate,
        tokenIconUrlDelegate,
        tokenDecimalsDelegate
    )

    fetchMetadata(
        contractAddrDelegate = contractAddrDelegate,
        selectedNetworkDelegate = selectedNetworkDelegate,
        isFetchingMetaDelegate = isFetchingMetaDelegate,
        tokenSymbolDelegate = tokenSymbolDelegate,
        tokenNameDelegate = tokenNameDelegate,
        tokenDecimalsDelegate = tokenDecimalsDelegate,
        tokenIconUrlDelegate = tokenIconUrlDelegate,
        applyAutofill = true
    )
}
