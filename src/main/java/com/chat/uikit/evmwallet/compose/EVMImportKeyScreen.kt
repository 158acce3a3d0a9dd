/*
 * Shows a screen that either creates a new EVM wallet after an authentication step or imports one
 * from a key the user pastes, then moves on to the "evm_wallet" route. In create mode,
 * authentication starts when the screen opens. When EvmAuthOverlay reports success,
 * performCreateWallet runs on the IO dispatcher. In import mode, the confirm button runs
 * validateAndImport on the IO dispatcher, which returns null on success or a localized error
 * message. Both paths share the input, errorMsg and isLoading state held by the composable. A
 * successful path replaces the setup route in the back stack.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import com.chat.base.evmwallet.crypto.EVMKeyHelper
import com.chat.base.evmwallet.store.EVMNetworkConfig
import com.chat.base.evmwallet.store.EVMWalletStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The networkStorageKey is looked up for display and also stored as the wallet's selectedNetwork.
 * isCreateMode picks one of the two layouts, and isDark only picks the theme.
 */
@Composable
fun EVMImportKeyScreen(
    navController: NavController,
    networkStorageKey: String = "Ethereum",
    isCreateMode: Boolean = false,
    isDark: Boolean = false,
) {
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // This is null when the hosting context is not a FragmentActivity, and it is handed to the
        // overlay as it is.
        val activity = context as? FragmentActivity

        // The input text, error and loading flag are used by both modes. Any error is shown until
        // the input changes or is cleared.
        var input by remember { mutableStateOf("") }
        var errorMsg by remember { mutableStateOf<String?>(null) }
        var isLoading by remember { mutableStateOf(false) }

        // authStep is the step given to the overlay. onStepChange writes it back, and onDismiss
        // resets it to null.
        var authStep by remember { mutableStateOf<EvmAuthStep?>(null) }
        var passwordError by remember { mutableStateOf<String?>(null) }
        // Stays true for the life of this composition, so the launch effect can start
        // authentication at most once.
        var authTriggered by remember { mutableStateOf(false) }

        // This can be null. The create-mode title then falls back to the raw storage key.
        val network = EVMNetworkConfig.findByStorageKey(networkStorageKey)
        // stringResource is a composable call, so the text is resolved here during composition
        // rather than inside the overlay's callbacks.
        val biometricReason = stringResource(R.string.evm_biometric_reason_create)

        fun isAddressDuplicate(address: String): Boolean =
            EVMWalletStore.wallets.any { it.evmAddress.equals(address, ignoreCase = true) }

        EvmAuthOverlay(
            step = authStep,
            colors = colors,
            biometricTitle = biometricReason,
            passwordError = passwordError,
            activity = activity,
            onDismiss = {
                authStep = null
                passwordError = null
                if (isCreateMode) navController.popBackStack()
            },
            onAuthSuccess = {
                scope.launch {
                    // State writes happen before and after withContext, so only the wallet work
                    // itself runs on the IO dispatcher.
                    isLoading = true
                    errorMsg = null
                    val err = withContext(Dispatchers.IO) {
                        try {
                            // Success yields null and a RuntimeException yields its message. Any
                            // other exception type is not caught here.
                            performCreateWallet(context, networkStorageKey); null
                        } catch (e: RuntimeException) { e.message }
                    }
                    // The loading flag is cleared before the result is inspected, so the retry
                    // button or the error can show again.
                    isLoading = false
                    // Popping "evm_setup" inclusively removes the setup screens, so going back
                    // from the wallet does not return here.
                    if (err == null) navController.navigate("evm_wallet") {
                        popUpTo("evm_setup") { inclusive = true }
                    } else errorMsg = err
                }
            },
            onStepChange = { authStep = it },
            onPasswordError = { passwordError = it },
        )

        // In create mode, start authentication once when the screen opens
        LaunchedEffect(isCreateMode) {
            // The guard uses both flags, so a restart of this effect does not begin authentication
            // a second time.
            if (isCreateMode && !authTriggered) {
                authTriggered = true
                // The step returned by beginEvmSensitiveAuth becomes the overlay's first step.
                authStep = beginEvmSensitiveAuth(context)
            }
        }

        Scaffold(containerColor = colors.pageBackground, topBar = {
            EVMTopBar(
                title = if (isCreateMode) stringResource(R.string.evm_create_wallet_btn)
                        else stringResource(R.string.evm_import_title),
                colors = colors,
                onBack = { navController.popBackStack() }
            )
        }) { paddingValues ->
            // ── 创建模式 UI ──
            if (isCreateMode) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .padding(horizontal = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    Text(
                        stringResource(R.string.evm_create_wallet_network, network?.displayName ?: networkStorageKey),
                        fontSize = 16.sp, fontWeight = FontWeight.Medium,
                        color = colors.textPrimary
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // While authentication is pending and there is neither loading nor an error,
                    // only the network line is shown.
                    if (isLoading) {
                        CircularProgressIndicator(color = colors.textAccent)
                    } else if (errorMsg != null) {
                        Text(errorMsg!!, fontSize = 13.sp, color = colors.textRed)
                        Spacer(modifier = Modifier.height(16.dp))
                        // This retry starts a new authentication directly, without going through
                        // authTriggered.
                        EVMAccentButton(
                            text = stringResource(R.string.evm_create_wallet_btn),
                            colors = colors,
                            onClick = { authStep = beginEvmSensitiveAuth(context) },
                        )
                    }
                }
            } else {
                // 导入密钥 UI
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .padding(horizontal = 16.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    Spacer(modifier = Modifier.height(8.dp))

                    // Section Title + Clear button
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            stringResource(R.string.evm_import_section_title),
                            fontSize = 13.sp,
                            color = colors.textSecondary
                        )
                        // The clear action only appears when there is text, and it also removes
                        // any error so the border returns to normal.
                        if (input.isNotEmpty()) {
                            Text(
                                stringResource(R.string.evm_import_clear),
                                fontSize = 13.sp,
                                color = colors.textAccent,
                                modifier = Modifier.clickable { input = ""; errorMsg = null }
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // Input field
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .defaultMinSize(minHeight = 120.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(colors.cardBackground)
                            .border(
                                1.dp,
                                if (errorMsg != null) colors.textRed else colors.cardBorder,
                                RoundedCornerShape(12.dp)
                            )
                            .padding(14.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The placeholder is drawn under the field in the same Box and reuses the
                        // empty-input error string.
                        if (input.isEmpty()) {
                            Text(
                                stringResource(R.string.evm_import_error_empty),
                                fontSize = 14.sp,
                                color = colors.textSecondary
                            )
                        }
                        BasicTextField(
                            value = input,
                            onValueChange = { input = it.trim(); errorMsg = null },
                            textStyle = TextStyle(
                                color = colors.textPrimary, fontSize = 14.sp
                            ),
                            cursorBrush = SolidColor(colors.textAccent),
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // Error message
                    if (errorMsg != null) {
                        Spacer(modifier = Modifier.height(6.dp))
                        Text(
                            errorMsg!!,
                            fontSize = 12.sp,
                            color = colors.textRed
                        )
                    }

                    Spacer(modifier = Modifier.weight(1f))

                    // Confirm button
                    Spacer(modifier = Modifier.height(24.dp))
                    EVMAccentButton(
                        text = stringResource(R.string.evm_confirm),
                        colors = colors,
                        enabled = input.isNotBlank() && !isLoading,
                        isLoading = isLoading,
                        onClick = {
                            scope.launch {
                                isLoading = true
                                val err = withContext(Dispatchers.IO) {
                                    // The trimmed input is passed on. A null result means the
                                    // wallet was added.
                                    validateAndImport(input, context, networkStorageKey)
                                }
                                isLoading = false
                                if (err == null) {
                                    navController.navigate("evm_wallet") { popUpTo("evm_setup") { inclusive = true } }
                                } else {
                                    errorMsg = err
                                }
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }
}

/**
 * Generates a key pair and stores it as a new wallet. A duplicate address raises a
 * RuntimeException whose localized message the create path shows as errorMsg.
 */
private fun performCreateWallet(context: Context, networkStorageKey: String) {
    val keys = EVMKeyHelper.generateKeyPair()
    val address = keys["evmAddress"]!!
    // The keychain key and wallet name come from the store's counters before the wallet is added.
    val keychainKey = EVMWalletStore.nextKeychainKey()
    val walletName = EVMWalletStore.nextWalletName(context)
    // The address comparison ignores case, so "0xAbC" and "0xabc" count as the same wallet. This
    // check runs before the private key is saved.
    if (EVMWalletStore.wallets.any { it.evmAddress.equals(address, ignoreCase = true) }) {
        throw RuntimeException(context.getString(R.string.evm_import_error_duplicate))
    }
    // The private key is written under keychainKey, and the wallet record added next refers to
    // that same key.
    EVMKeyHelper.savePrivateKey(context, keys["privateKeyHex"]!!, keychainKey)
    EVMWalletStore.addWallet(
        context, walletName, keys["publicKeyHex"]!!, address, keychainKey,
        selectedNetwork = networkStorageKey,
    )
}

/**
 * Checks run in order: blank, "npub1" prefix, parse, then duplicate address. Each failure returns
 * a localized message, and success returns null.
 */
private fun validateAndImport(input: String, context: Context, networkStorageKey: String): String? {
    if (input.isBlank()) return context.getString(R.string.evm_import_error_empty)
    // Input starting with "npub1" is rejected with its own message before any keychain key is
    // reserved.
    if (input.startsWith("npub1")) return context.getString(R.string.evm_import_error_npub)

    val keychainKey = EVMWalletStore.nextKeychainKey()
    // "nsec1" input goes to importFromNsec, and anything else is treated as a hex private key.
    // Both helpers receive the keychain key, and a null result from either gives the invalid-key
    // message.
    val keys = if (input.startsWith("nsec1")) {
        EVMKeyHelper.importFromNsec(context, input, keychainKey)
    } else {
        EVMKeyHelper.importPrivateKeyHex(context, input, keychainKey)
    } ?: return context.getString(R.string.evm_import_error_invalid)

    val address = keys["evmAddress"]!!
    // On a duplicate address, the entry just written under keychainKey is deleted, so no key is
    // left behind without a wallet.
    if (EVMWalletStore.wallets.any { it.evmAddress.equals(address, ignoreCase = true) }) {
        EVMKeyHelper.deleteKey(context, keychainKey)
        return context.getString(R.string.evm_import_error_duplicate)
    }
    // The wallet name is taken only after the duplicate check has passed.
    val walletName = EVMWalletStore.nextWalletName(context)
    EVMWalletStore.addWallet(
        context, walletName, keys["publicKeyHex"]!!, address, keychainKey,
        selectedNetwork = networkStorageKey,
    )
    // Returning null tells the caller to navigate to the wallet screen.
    return null
}
