/*
 * Shows one wallet's private key only after the user passes an authentication step, and lets them
 * copy it. The screen keeps the current auth step and password error in local state. The overlay
 * moves through those steps and calls the view model's revealKey on success, and the view model's
 * UI state decides whether the key, an error or nothing is shown. Cancelling auth before the key
 * is revealed leaves the screen, and leaving the composition calls the view model's clear.
 */
package com.chat.uikit.evmwallet.compose

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMWalletTheme
import com.chat.uikit.evmwallet.compose.theme.LocalEVMColors
import com.chat.uikit.evmwallet.viewmodel.EVMExportKeyViewModel

/** 导出私钥：先验证身份，再读取并显示私钥，可复制。离开页面时清除内存中的私钥。 */
@Composable
fun EVMExportKeyScreen(
    navController: NavController,
    index: Int,
    isDark: Boolean = false,
    vm: EVMExportKeyViewModel = viewModel(),
) {
    EVMWalletTheme(isDark = isDark) {
        val colors = LocalEVMColors.current
        val context = LocalContext.current
        val state = vm.uiState.collectAsState()
        val authStep = remember { mutableStateOf<EvmAuthStep?>(null) }
        val passwordError = remember { mutableStateOf<String?>(null) }

        // Authentication starts when the screen first appears or the wallet index changes, unless
        // the key is already revealed.
        LaunchedEffect(index) {
            if (!state.value.isRevealed) authStep.value = beginEvmSensitiveAuth(context)
        }
        // onDispose runs when this screen leaves the composition, so clear is called whether the
        // user goes back or auth is cancelled.
        DisposableEffect(Unit) { onDispose { vm.clear() } }

        // A dismiss clears the step and the error and, if no key is revealed yet, pops this
        // screen. A successful check reveals the key for this index. The activity passed is null
        // when the context is not a FragmentActivity.
        EvmAuthOverlay(
            step = authStep.value,
            colors = colors,
            biometricTitle = stringResource(R.string.evm_wallet_detail_export),
            passwordError = passwordError.value,
            activity = context as? FragmentActivity,
            onDismiss = {
                dismissAuth(authStep, passwordError)
                if (!state.value.isRevealed) navController.popBackStack()
            },
            onAuthSuccess = { vm.revealKey(index) },
            onStepChange = { authStep.value = it },
            onPasswordError = { passwordError.value = it },
        )

        Scaffold(containerColor = colors.pageBackground, topBar = {
            EVMTopBar(
                title = stringResource(R.string.evm_wallet_detail_export),
                colors = colors,
                onBack = { navController.popBackStack() },
            )
        }) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(horizontal = 16.dp),
            ) {
                Spacer(Modifier.height(12.dp))
                val current = state.value
                // The key and the copy button appear only once isRevealed is set. Otherwise an
                // error message shows if the view model set one, and nothing shows if it did not.
                if (current.isRevealed) {
                    Text(
                        current.privateKeyHex,
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(12.dp))
                            .background(colors.warnCardBackground)
                            .padding(16.dp),
                    )
                    Spacer(Modifier.height(24.dp))
                    EVMAccentButton(
                        text = stringResource(R.string.evm_copy),
                        colors = colors,
                        onClick = CopyPrivateKeyAction(context, state),
                    )
                } else if (current.errorMsg != null) {
                    Text(current.errorMsg, color = colors.textRed, fontSize = 14.sp)
                }
                Spacer(Modifier.height(24.dp))
                EVMSecurityFooter(colors = colors)
            }
        }
    }
}

/**
 * Reads the key from the state when it is called, not when the screen was composed. An empty key
 * copies nothing and shows no toast; otherwise the key goes to the clipboard under the label "key"
 * and a short toast confirms it.
 */
internal fun copyPrivateKey(context: Context, state: State<EVMExportKeyViewModel.UiState>) {
    val key = state.value.privateKeyHex
    if (key.isEmpty()) return
    context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(ClipData.newPlainText("key", key))
    Toast.makeText(context, context.getString(R.string.evm_copied), Toast.LENGTH_SHORT).show()
}

/**
 * Resets both the auth step and the password error, so the next authentication starts without a
 * stale message.
 */
internal fun dismissAuth(authStep: MutableState<EvmAuthStep?>, passwordError: MutableState<String?>) {
    authStep.value = null
    passwordError.value = null
}
