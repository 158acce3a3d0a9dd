/*
 * Keeps every argument of one add-token form call so that the form can be run again. When it is
 * invoked with a Composer and an Int, it forwards all of the stored values, callbacks and masks to
 * recomposeAddTokenScreenComponents without changing them.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composer
import com.chat.uikit.evmwallet.compose.theme.EVMColors

// Restart lambda: recomposes the add-token form with its captured arguments.
class EVMAddTokenScreenComponentsKtExternalSyntheticLambda13(
    val network: String,
    val contractAddr: String,
    val tokenSymbol: String,
    val tokenName: String,
    val tokenIconUrl: String,
    val tokenDecimals: Int,
    val colors: EVMColors,
    val onNetworkClick: () -> Unit,
    val onScanClick: () -> Unit,
    val onContractAddrChange: (String) -> Unit,
    val onTokenSymbolChange: (String) -> Unit,
    val onTokenNameChange: (String) -> Unit,
    val onTokenDecimalsChange: (String) -> Unit,
    val onTokenIconUrlChange: (String) -> Unit,
    val changed: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The field values and callbacks are the ones captured at construction, not current state; the
     * stored changed and defaults masks go before the Composer and the new changedFlags.
     */
    override fun invoke(composer: Composer, changedFlags: Int) =
        recomposeAddTokenScreenComponents(
            network,
            contractAddr,
            tokenSymbol,
            tokenName,
            tokenIconUrl,
            tokenDecimals,
            colors,
            onNetworkClick,
            onScanClick,
            onContractAddrChange,
            onTokenSymbolChange,
            onTokenNameChange,
            onTokenDecimalsChange,
            onTokenIconUrlChange,
            changed,
            defaults,
            composer,
            changedFlags
        )
}
