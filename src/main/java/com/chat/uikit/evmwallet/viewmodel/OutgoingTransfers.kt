/*
 * Asks AlchemyClient for asset transfers sent from the wallet's EVM address, using the network's
 * storageKey and direction FROM.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMWalletEntry
import com.chat.uikit.evmwallet.network.AlchemyClient

private suspend fun outgoingTransfers(network: EVMNetwork, wallet: EVMWalletEntry) =
    AlchemyClient.getAssetTransfers(network.storageKey, wallet.evmAddress, AlchemyClient.TransferDirection.FROM)
