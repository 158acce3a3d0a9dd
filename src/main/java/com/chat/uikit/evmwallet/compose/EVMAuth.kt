/*
 * Gates sensitive EVM wallet actions behind either a strong biometric prompt or a wallet password,
 * driven by an EvmAuthStep value that the caller owns. beginEvmSensitiveAuth picks the first step,
 * and EvmAuthOverlay renders the sheet for whatever step it is given. The overlay reports moves
 * back through onStepChange, success through onAuthSuccess and messages through onPasswordError,
 * so the caller must hold the step and error state and pass them back in. The Biometric step
 * composes no sheet; a LaunchedEffect opens the system prompt through launchEvmBiometric instead,
 * while both password sheets share one layout and a digit-only field.
 */
package com.chat.uikit.evmwallet.compose

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.chat.base.evmwallet.store.EVMWalletPasswordStore
import com.chat.uikit.R
import com.chat.uikit.evmwallet.compose.theme.EVMColors

/**
 * Auth overlay for sensitive EVM operations.
 *
 * Flow: biometric available → ChooseMethod / Biometric;
 * otherwise password setup (first time) or verify.
 */
fun isEvmBiometricAvailable(context: Context): Boolean {
    // Only a BIOMETRIC_SUCCESS status for BIOMETRIC_STRONG counts as available; any other status,
    // such as no hardware or nothing enrolled, returns false and sends the flow to the password
    // path.
    val bm = BiometricManager.from(context)
    return bm.canAuthenticate(
        BiometricManager.Authenticators.BIOMETRIC_STRONG
    ) == BiometricManager.BIOMETRIC_SUCCESS
}

/**
 * The biometric check runs first, so a device with strong biometrics starts at ChooseMethod even
 * when no password is stored; setup versus verify is then decided in the overlay. For example,
 * with no biometrics and no stored password the result is SetupPassword.
 */
fun beginEvmSensitiveAuth(context: Context): EvmAuthStep = when {
    isEvmBiometricAvailable(context) -> EvmAuthStep.ChooseMethod
    EVMWalletPasswordStore.isPasswordSet(context) -> EvmAuthStep.VerifyPassword
    else -> EvmAuthStep.SetupPassword
}

@Composable
fun EvmAuthOverlay(
    step: EvmAuthStep?,
    colors: EVMColors,
    biometricTitle: String,
    passwordError: String?,
    activity: FragmentActivity?,
    onDismiss: () -> Unit,
    onAuthSuccess: () -> Unit,
    onStepChange: (EvmAuthStep?) -> Unit,
    onPasswordError: (String?) -> Unit,
) {
    // Captured at composition and used inside the click callbacks, where the password store needs
    // a Context and the error strings are resolved.
    val context = LocalContext.current
    // Resolved here because stringResource is composable and cannot be called inside the
    // LaunchedEffect block below.
    val cancel = stringResource(R.string.evm_cancel)

    // Keyed on step and activity, so the prompt opens once on entering Biometric and again only if
    // either key changes; plain recomposition does not relaunch it. With a null activity the
    // Biometric step shows nothing and nothing is called back.
    LaunchedEffect(step, activity) {
        if (step == EvmAuthStep.Biometric && activity != null) {
            // On success the step is cleared before onAuthSuccess, so no sheet remains; every
            // error, including cancel, calls only onDismiss and leaves the step unchanged here.
            launchEvmBiometric(activity, biometricTitle, cancel, {
                onStepChange(null)
                onAuthSuccess()
            }, onDismiss)
        }
    }
    // A null step and Biometric both reach the else branch, so no sheet is composed for them.
    when (step) {
        // Picking password checks the store at tap time, so the sheet shown matches whether a
        // password exists at that moment.
        EvmAuthStep.ChooseMethod -> EvmAuthMethodSheet(
            colors = colors,
            onDismiss = onDismiss,
            onChooseBiometric = { onStepChange(EvmAuthStep.Biometric) },
            onChoosePassword = {
                onStepChange(
                    if (EVMWalletPasswordStore.isPasswordSet(context)) EvmAuthStep.VerifyPassword
                    else EvmAuthStep.SetupPassword
                )
            },
        )
        // The checks run in order and the first failing one sets its message and stops. For
        // example, a well-formed "123456" with a confirm of "123455" gives the mismatch message
        // and never reaches setPassword; a false from setPassword gives the setup-failed message.
        EvmAuthStep.SetupPassword -> EvmWalletPasswordSetupSheet(
            colors = colors,
            error = passwordError,
            onDismiss = onDismiss,
            onConfirm = { pwd, confirm ->
                when {
                    !EVMWalletPasswordStore.isValidPasswordFormat(pwd) ->
                        onPasswordError(context.getString(R.string.evm_wallet_pwd_invalid))
                    pwd != confirm ->
                        onPasswordError(context.getString(R.string.evm_wallet_pwd_mismatch))
                    !EVMWalletPasswordStore.setPassword(context, pwd) ->
                        onPasswordError(context.getString(R.string.evm_wallet_pwd_setup_failed))
                    else -> {
                        // The error is cleared first so a stale message is not shown the next time
                        // a sheet opens, then the step is cleared, then success is reported.
                        onPasswordError(null)
                        onStepChange(null)
                        onAuthSuccess()
                    }
                }
            },
        )
        // A wrong password keeps this sheet open with an error, and the typed digits stay because
        // they are remembered inside the sheet; this code sets no limit on attempts.
        EvmAuthStep.VerifyPassword -> EvmWalletPasswordVerifySheet(
            colors = colors,
            error = passwordError,
            onDismiss = onDismiss,
            onConfirm = { pwd ->
                if (EVMWalletPasswordStore.verifyPassword(context, pwd)) {
                    onPasswordError(null)
                    onStepChange(null)
                    onAuthSuccess()
                } else {
                    onPasswordError(context.getString(R.string.evm_wallet_pwd_wrong))
                }
            },
        )
        else -> Unit
    }
}

/**
 * Wraps BiometricPrompt with callbacks run on the main executor; if building the prompt or
 * starting authentication throws, the exception is swallowed and onCancelled runs instead.
 */
fun launchEvmBiometric(
    activity: FragmentActivity,
    title: String,
    cancelText: String,
    onSuccess: () -> Unit,
    onCancelled: () -> Unit,
) {
    try {
        val prompt = BiometricPrompt(
            activity,
            ContextCompat.getMainExecutor(activity),
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(
                    result: BiometricPrompt.AuthenticationResult,
                ) = onSuccess()

                // Any error, including the user pressing the negative button or cancelling, is
                // treated as a cancellation.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
                    onCancelled()

                // A single unrecognised biometric leaves the prompt open for another try, so
                // nothing is reported.
                override fun onAuthenticationFailed() = Unit
            },
        )
        // Negative button text is required when device credential is not an allowed authenticator;
        // without it build throws, which the catch below would turn into onCancelled.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setNegativeButtonText(cancelText)
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            )
            .build()
        prompt.authenticate(info)
    } catch (_: Exception) {
        onCancelled()
    }
}
@Composable
private fun EvmAuthMethodSheet(
    colors: EVMColors,
    onDismiss: () -> Unit,
    onChooseBiometric: () -> Unit,
    onChoosePassword: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet fully instead of stopping at a half-height state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A swipe down or a tap outside the sheet goes to onDismiss, the same as cancelling.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.sheetBackground,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
        ) {
            Text(
                text = stringResource(R.string.evm_auth_choose_title),
                color = colors.textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(bottom = 16.dp),
            )
            // Tapping this row only moves the step to Biometric; the prompt itself is opened by
            // the overlay's LaunchedEffect.
            EvmAuthMethodRow(
                label = stringResource(R.string.evm_auth_use_biometric),
                colors = colors,
                onClick = onChooseBiometric,
            )
            Spacer(Modifier.height(10.dp))
            EvmAuthMethodRow(
                label = stringResource(R.string.evm_auth_use_password),
                colors = colors,
                onClick = onChoosePassword,
            )
        }
    }
}

@Composable
private fun EvmAuthMethodRow(
    label: String,
    colors: EVMColors,
    onClick: () -> Unit,
) {
    // clickable is applied before border and padding, so the whole bordered row, padding included,
    // takes the tap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .border(1.dp, colors.cardBorder, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the label take the remaining width, pushing the arrow icon to the end of
        // the row.
        Text(label, color = colors.textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium, modifier = Modifier.weight(1f))
        Icon(
            painter = painterResource(R.mipmap.ic_arrow_right),
            contentDescription = null,
            tint = colors.textSecondary,
            modifier = Modifier.size(14.dp),
        )
    }
}
@Composable
private fun EvmWalletPasswordSetupSheet(
    colors: EVMColors,
    error: String?,
    onDismiss: () -> Unit,
    onConfirm: (password: String, confirm: String) -> Unit,
) {
    // Both entries survive recomposition but are reset whenever this sheet leaves composition, for
    // example when the step changes.
    var password by remember { mutableStateOf("") }
    var confirm by remember { mutableStateOf("") }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.sheetBackground,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // onSubmit reads password and confirm at click time, so the caller always validates the
        // latest typed values.
        EvmPasswordSheetContent(
            title = stringResource(R.string.evm_wallet_pwd_setup_title),
            hint = stringResource(R.string.evm_wallet_pwd_setup_hint),
            password = password,
            confirmPassword = confirm,
            showConfirm = true,
            error = error,
            colors = colors,
            onPasswordChange = { password = it },
            onConfirmPasswordChange = { confirm = it },
            onDismiss = onDismiss,
            onSubmit = { onConfirm(password, confirm) },
        )
    }
}

@Composable
private fun EvmWalletPasswordVerifySheet(
    colors: EVMColors,
    error: String?,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
) {
    // Held in this sheet, so a failed verify keeps the entry on screen until the user edits it.
    var password by remember { mutableStateOf("") }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = colors.sheetBackground,
        dragHandle = { BottomSheetDefaults.DragHandle() },
    ) {
        // Verify has no second field, so the confirm value is empty and its change handler does
        // nothing.
        EvmPasswordSheetContent(
            title = stringResource(R.string.evm_wallet_pwd_verify_title),
            hint = stringResource(R.string.evm_wallet_pwd_enter_hint),
            password = password,
            confirmPassword = "",
            showConfirm = false,
            error = error,
            colors = colors,
            onPasswordChange = { password = it },
            onConfirmPasswordChange = { },
            onDismiss = onDismiss,
            onSubmit = { onConfirm(password) },
        )
    }
}
@Composable
private fun EvmPasswordSheetContent(
    title: String,
    hint: String,
    password: String,
    confirmPassword: String,
    showConfirm: Boolean,
    error: String?,
    colors: EVMColors,
    onPasswordChange: (String) -> Unit,
    onConfirmPasswordChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .padding(horizontal = 16.dp)
            .padding(bottom = 24.dp),
    ) {
        Text(
            text = title,
            color = colors.textPrimary,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        Text(hint, color = colors.textSecondary, fontSize = 13.sp, lineHeight = 18.sp)
        Spacer(Modifier.height(16.dp))
        EvmPasswordField(
            value = password,
            placeholder = stringResource(R.string.evm_wallet_pwd_enter_hint),
            colors = colors,
            onValueChange = onPasswordChange,
        )
        // Only the setup sheet passes true, adding the confirm field below the first one.
        if (showConfirm) {
            Spacer(Modifier.height(12.dp))
            EvmPasswordField(
                value = confirmPassword,
                placeholder = stringResource(R.string.evm_wallet_pwd_confirm_hint),
                colors = colors,
                onValueChange = onConfirmPasswordChange,
            )
        }
        // The caller's error message sits between the fields and the buttons and disappears when
        // the caller passes null.
        if (error != null) {
            Spacer(Modifier.height(8.dp))
            Text(error, color = colors.textRed, fontSize = 13.sp)
        }
        Spacer(Modifier.height(20.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Cancel calls the same onDismiss as dismissing the sheet, so both exits behave alike.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
            ) {
                Text(stringResource(R.string.evm_cancel), color = colors.textPrimary)
            }
            // Submitting only hands the entries to the caller; any check and the next step happen
            // in the overlay's onConfirm.
            Button(
                onClick = onSubmit,
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colors.btnAccentBg,
                    contentColor = colors.textOnAccent,
                ),
            ) {
                Text(
                    text = stringResource(R.string.certificate_wizard_continue),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun EvmPasswordField(
    value: String,
    placeholder: String,
    colors: EVMColors,
    onValueChange: (String) -> Unit,
) {
    // The field is controlled: it shows the caller's value, and a rejected edit changes nothing on
    // screen.
    BasicTextField(
        value = value,
        onValueChange = { raw ->
            // Accept at most 6 digits
            if (raw.length <= 6 && raw.all { it.isDigit() }) {
                // Edits that would exceed six characters or contain a non-digit are dropped whole
                // rather than trimmed; pasting "1234567" into an empty field leaves it empty.
                onValueChange(raw)
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, colors.cardBorder, RoundedCornerShape(10.dp))
            .padding(horizontal = 14.dp, vertical = 14.dp),
        textStyle = TextStyle(color = colors.textPrimary, fontSize = 16.sp),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true,
        cursorBrush = SolidColor(colors.textAccent),
        decorationBox = { inner ->
            if (value.isEmpty()) {
                // The placeholder is drawn behind the inner field only while empty; inner is
                // always composed so the cursor still shows.
                Text(placeholder, color = colors.textSecondary, fontSize = 16.sp)
            }
            inner()
        },
    )
}
