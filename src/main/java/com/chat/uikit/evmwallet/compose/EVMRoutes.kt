/*
 * Route strings for the EVM wallet navigation graph. Each route with an {index} placeholder has a
 * builder that fills it in.
 */
package com.chat.uikit.evmwallet.compose

object EVMRoutes {
  /**
   * submitImport uses the same literals as SETUP and WALLET, so renaming either route means
   * updating it too.
   */
  const val SETUP: String = "evm_setup"

  const val WALLET: String = "evm_wallet"

  const val IMPORT_KEY: String = "evm_import_key"

  const val SEND: String = "evm_send"

  const val RECEIVE: String = "evm_receive"

  const val TOKEN_DETAIL: String = "evm_token_detail"

  const val ADD_TOKEN: String = "evm_add_token"

  const val TX_DETAIL: String = "evm_tx_detail"

  const val TX_HISTORY: String = "evm_tx_history"

  const val CUSTOM_NETWORK: String = "evm_custom_network"

  const val MANAGE_WALLETS: String = "evm_manage_wallets"

  const val WALLET_DETAIL: String = "evm_wallet_detail/{index}"

  const val NETWORK_SELECT_CREATE: String = "evm_network_select_create"

  /**
   * For example, walletDetail(2) gives evm_wallet_detail/2, which matches the WALLET_DETAIL
   * pattern.
   */
  fun walletDetail(index: Int): String = "evm_wallet_detail/$index"

  const val EXPORT_KEY: String = "evm_export_key/{index}"

  fun exportKey(index: Int): String = "evm_export_key/$index"
}
