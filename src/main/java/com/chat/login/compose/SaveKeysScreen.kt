/*
 * Renders a stateless screen that shows a public key and a private key, each in its own row with
 * its own copy callback, then a warning tip and a dark two-line button that moves on to login.
 * Every value and action comes from the caller, and isLoading is the only input that changes how
 * the content is set up.
 */
package com.chat.login.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.chat.login.R

/**
 * showBack is fixed to true below, so a caller that leaves onBack at its default passes a no-op
 * back action. The copy and continue callbacks have no default and must be supplied.
 */
@Composable
fun SaveKeysScreen(
    publicKey: String,
    privateKey: String,
    isLoading: Boolean,
    onBack: () -> Unit = {},
    onCopyPublicKey: () -> Unit,
    onCopyPrivateKey: () -> Unit,
    onSavedGoLogin: () -> Unit,
    onUserAgreement: () -> Unit = {},
    onPrivacyPolicy: () -> Unit = {}
) {
    // The body order is fixed as public key row, 10dp gap, private key row, 8dp, warning, 15dp,
    // continue button. Only the continue button depends on isLoading: isLoading = true gives
    // enabled = false, while the copy rows are never given isLoading.
    LoginAuthLayout(
        showBack = true,
        onBack = onBack,
        heroRes = R.raw.login_hero_action,
        cardIconRes = R.mipmap.ic_login_shield_key,
        cardTitle = stringResource(R.string.save_keys_title),
        cardSubtitle = stringResource(R.string.save_keys_subtitle),
        onUserAgreement = onUserAgreement,
        onPrivacyPolicy = onPrivacyPolicy,
        body = {
            LoginKeyRow(
                label = stringResource(R.string.your_public_key),
                keyValue = publicKey,
                onCopy = onCopyPublicKey
            )
            Spacer(modifier = Modifier.height(10.dp))
            LoginKeyRow(
                label = stringResource(R.string.your_private_key),
                keyValue = privateKey,
                onCopy = onCopyPrivateKey
            )
            Spacer(modifier = Modifier.height(8.dp))
            LoginWarningTip(text = stringResource(R.string.save_keys_warning))
            Spacer(modifier = Modifier.height(15.dp))
            LoginDualLineButton(
                title = stringResource(R.string.save_keys_btn_go_login),
                subtitle = stringResource(R.string.save_keys_btn_subtitle),
                onClick = onSavedGoLogin,
                enabled = !isLoading,
                dark = true
            )
        }
    )
}
