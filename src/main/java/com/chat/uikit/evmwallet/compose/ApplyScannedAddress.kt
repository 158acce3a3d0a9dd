/*
 * Copies a scanned address, trimmed, into the contract field, clears any contract error and
 * consumes the scan through onClearScannedAddress.
 */
package com.chat.uikit.evmwallet.compose

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal fun applyScannedAddress(
    scannedAddress: String,
    onClearScannedAddress: () -> Unit,
    contractAddrDelegate: MutableState<String>,
    contractErrorDelegate: MutableState<String?>,
) {
    // A blank or whitespace-only scan changes nothing and is not cleared.
    if (!scannedAddress.isBlank()) {
        var contractAddr by contractAddrDelegate
        contractAddr = scannedAddress.trim()
        var contractError by contractErrorDelegate
        contractError = null
        onClearScannedAddress()
    }
}
