/*
 * Captures the add-token screen's navigation controller, view model, scan state, callbacks, a flag
 * and two Int masks, and replays them into recomposeAddTokenScreen.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.Composer
import androidx.navigation.NavController
import com.chat.uikit.evmwallet.viewmodel.EVMNavViewModel

// Restart lambda: recomposes the add-token screen with its captured arguments.
class EVMAddTokenScreenKtExternalSyntheticLambda10(
    val navController: NavController,
    val navVm: EVMNavViewModel,
    val scannedAddress: String,
    val onClearScannedAddress: () -> Unit,
    val onScanClick: () -> Unit,
    val flag: Boolean,
    val changed: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Arguments keep their constructor order, with the Composer and changedFlags appended last.
     */
    override fun invoke(composer: Composer, changedFlags: Int) =
        recomposeAddTokenScreen(
            navController,
            navVm,
            scannedAddress,
            onClearScannedAddress,
            onScanClick,
            flag,
            changed,
            defaults,
            composer,
            changedFlags
        )
}
