package com.chat.uikit.evmwallet.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.core.view.WindowCompat
import com.chat.base.evmwallet.store.EVMAssetPlatformLoader
import com.chat.base.evmwallet.store.EVMCustomNetworkStore
import com.chat.base.evmwallet.store.EVMCustomTokenStore
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.scan.WKScanActivity

class EVMWalletActivity : ComponentActivity() {

    private val scannedAddress = mutableStateOf("")

    /**
     * Registered at construction, before onCreate, as the Activity Result API requires.
     */
    private val scanLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val raw = result.data?.getStringExtra("scan_result") ?: ""
            scannedAddress.value = raw
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge runs first so the bar appearance set below overrides the defaults it picks.
        enableEdgeToEdge()
        // Dark mode comes only from the launching intent and is light when the extra is absent.
        val isDarkMode = intent.getBooleanExtra(EXTRA_DARK_MODE, false)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = !isDarkMode
            isAppearanceLightNavigationBars = !isDarkMode
        }
        // Stores are initialised before setContent so the screens find them ready.
        EVMWalletStore.init(this)
        EVMAssetPlatformLoader.init(this)
        EVMCustomNetworkStore.init(this)
        EVMCustomTokenStore.init(this)
        setContent {
            // Back closes the whole activity; there is no fragment back stack here.
            val onBack = remember { { finish() } }
            val onScan = remember {
                {
                    val intent = Intent(this@EVMWalletActivity, WKScanActivity::class.java)
                    intent.putExtra("return_raw_result", true)
                    scanLauncher.launch(intent)
                }
            }
            EVMWalletNavGraph(
                isDark = isDarkMode,
                onBack = onBack,
                scannedAddress = scannedAddress.value,
                onScannedAddressConsumed = remember { { scannedAddress.value = "" } },
                onScan = onScan
            )
        }
    }

    companion object {
        const val EXTRA_DARK_MODE = "extra_dark_mode"

        fun start(context: Context, isDark: Boolean = false) {
            val intent = Intent(context, EVMWalletActivity::class.java)
            intent.putExtra(EXTRA_DARK_MODE, isDark)
            context.startActivity(intent)
        }
    }
}
