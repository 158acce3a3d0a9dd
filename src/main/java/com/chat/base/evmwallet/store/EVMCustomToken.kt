/*
 * A user-added token contract, tied to one wallet address and one network key.
 */
package com.chat.base.evmwallet.store

data class EVMCustomToken(
    val contractAddress: String,
    val symbol: String,
    val name: String,
    val decimals: Int = 18,
    val iconUrl: String = "",
    val network: String,
    val walletAddress: String
)
