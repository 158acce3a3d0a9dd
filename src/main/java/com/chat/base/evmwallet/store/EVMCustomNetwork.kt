package com.chat.base.evmwallet.store

/** 用户添加的自定义网络（持久化于 EVMCustomNetworkStore） */
data class EVMCustomNetwork(
    val name: String,
    val symbol: String,
    val rpcUrl: String,
    val chainId: Long,
    val explorerUrl: String,
    val storageKey: String,
)
