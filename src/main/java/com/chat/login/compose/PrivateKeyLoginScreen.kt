/*
 * Renders a stateless private-key login form, so the caller owns the key text: it passes the
 * current value in and stores each edit reported through onPrivateKeyChange. While isLoading is
 * true the login button is disabled, which blocks repeat login taps until the caller clears the
 * flag. The back, register, user-agreement and privacy callbacks go straight to LoginAuthLayout,
 * and the last two default to no-op lambdas.
 */
package com.chat.login.compose

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.login.R

/**
 * Private-key login screen: a single private-key field with a local-storage
 * hint and the login button, inside the shared login layout.
 */
@Composable
fun PrivateKeyLoginScreen(
    privateKey: String,
    onPrivateKeyChange: (String) -> Unit,
    isLoading: Boolean,
    onBack: () -> Unit,
    onLogin: () -> Unit,
    onGoRegister: () -> Unit,
    onUserAgreement: () -> Unit = {},
    onPrivacyPolicy: () -> Unit = {},
) {
    // The body slot stacks a multi-line field with a minimum height of 80dp, the hint and the dark
    // button. isPassword is false, so the pasted key stays visible. Centering the hint with
    // Modifier.align(Alignment.CenterHorizontally) only compiles if LoginAuthLayout runs body in a
    // column scope.
    LoginAuthLayout(
        showBack = true,
        onBack = onBack,
        heroRes = R.raw.login_hero_hands,
        cardIconRes = R.mipmap.ic_login_shield_key,
        cardTitle = stringResource(R.string.new_login_title),
        cardSubtitle = stringResource(R.string.new_login_subtitle_1),
        footerPrefix = stringResource(R.string.new_login_no_account_prefix),
        footerAction = stringResource(R.string.new_login_go_register),
        onFooterAction = onGoRegister,
        onUserAgreement = onUserAgreement,
        onPrivacyPolicy = onPrivacyPolicy,
        body = {
            LoginOutlinedField(
                value = privateKey,
                onValueChange = onPrivateKeyChange,
                placeholder = stringResource(R.string.new_login_paste_key_hint),
                isPassword = false,
                minHeight = 80.dp,
                multiLine = true,
            )

            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.new_login_local_storage_hint),
                modifier = Modifier.align(Alignment.CenterHorizontally),
                color = LoginTheme.colors.textSecondary,
                fontSize = 12.sp,
            )

            Spacer(modifier = Modifier.height(20.dp))
            LoginDualLineButton(
                title = stringResource(R.string.new_login_btn),
                onClick = onLogin,
                enabled = !isLoading,
                dark = true,
            )
        },
    )
}
