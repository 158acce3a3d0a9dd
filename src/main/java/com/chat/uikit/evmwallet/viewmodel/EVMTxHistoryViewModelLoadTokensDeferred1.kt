/*
 * Gets a wallet's token list on a network by passing its EVM address and that network to
 * loadAccountTokens.
 */
package com.chat.uikit.evmwallet.viewmodel

import com.chat.base.evmwallet.store.EVMNetwork
import com.chat.base.evmwallet.store.EVMWalletEntry
import com.chat.uikit.evmwallet.model.EVMToken

private suspend fun EVMTxHistoryViewModel.loadTokensDeferred(
    wallet: EVMWalletEntry,
    network: EVMNetwork
): List<EVMToken> = loadAccountTokens(wallet.evmAddress, network)
