/*
 * Runs the crypto send screen and lets it fill the recipient address from a QR scan. A scan click
 * starts the scan activity and asks for the raw result. An OK result writes the returned text into
 * Compose state, which recomposes the screen with that address. The screen's consume callback then
 * clears that state to empty, so one scan is applied only once.
 */
package com.chat.uikit.wallet.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.chat.base.ui.Theme
import com.chat.scan.WKScanActivity
import com.chat.uikit.R
import com.chat.uikit.wallet.compose.SendCryptoScreen
import com.chat.uikit.wallet.viewmodel.SendCryptoViewModel

class SendCryptoActivity : ComponentActivity() {

    // Holds the address returned by the scan activity; reset after consumption
    private val scannedAddress = mutableStateOf("")

    /**
     * Registered as a field initializer so the launcher exists before the activity is started, as
     * the result API requires; a cancelled scan leaves the stored address unchanged.
     */
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result with no data or no scan_result extra stores an empty string.
            scannedAddress.value = result.data?.getStringExtra("scan_result").orEmpty()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val isDark = Theme.isDark()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDark
            isAppearanceLightNavigationBars = !isDark
        }
        setContent {
            val vm: SendCryptoViewModel = viewModel()
            SendCryptoScreen(
                vm = vm,
                scannedAddress = scannedAddress.value,
                onScannedConsumed = { scannedAddress.value = "" },
                onBackPressed = { finish() },
                onScanClick = {
                    val intent = Intent(this, WKScanActivity::class.java)
                    intent.putExtra("return_raw_result", true)
                    scanLauncher.launch(intent)
                },
                onSendSuccess = {
                    Toast.makeText(this, getString(R.string.send_success), Toast.LENGTH_SHORT).show()
                    finish()
                }
            )
        }
    }
}
