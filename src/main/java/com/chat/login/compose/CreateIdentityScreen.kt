/*
 * Draws the create-account screen inside the shared login layout. The card holds a nickname field
 * and a two-line create button, and the layout also supplies a back button, a go-to-login footer
 * and agreement links. The screen keeps no state of its own: the caller owns username, gets edits
 * through onUsernameChange and handles every navigation callback.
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
 * Upper limit on nickname length in characters, checked on every edit.
 */
private const val MAX_USERNAME_LENGTH = 20

@Composable
fun CreateIdentityScreen(
    username: String,
    onUsernameChange: (String) -> Unit,
    onBack: () -> Unit,
    onCreateAccount: () -> Unit,
    onGoLogin: () -> Unit,
    onUserAgreement: () -> Unit = {},
    onPrivacyPolicy: () -> Unit = {}
) {
    LoginAuthLayout(
        showBack = true,
        onBack = onBack,
        heroRes = R.raw.login_hero_action,
        cardIconRes = R.mipmap.ic_login_pencil,
        cardTitle = stringResource(R.string.create_account_title),
        cardSubtitle = stringResource(R.string.create_account_subtitle_1),
        footerPrefix = stringResource(R.string.create_account_has_account_prefix),
        footerAction = stringResource(R.string.create_account_go_login),
        onFooterAction = onGoLogin,
        onUserAgreement = onUserAgreement,
        onPrivacyPolicy = onPrivacyPolicy
    ) {
        LoginOutlinedField(
            value = username,
            onValueChange = { input ->
                if (input.length <= MAX_USERNAME_LENGTH) {
                    // Only reached when input is at most MAX_USERNAME_LENGTH characters. Longer
                    // input is dropped, not trimmed, so a 25-character paste leaves username
                    // unchanged.
                    onUsernameChange(input)
                }
            },
            placeholder = stringResource(R.string.create_account_nickname_hint),
            multiLine = false
        )
        Spacer(modifier = Modifier.height(24.dp))
        // enabled is fixed at true, so onCreateAccount runs even when username is empty.
        LoginDualLineButton(
            title = stringResource(R.string.create_account_btn),
            subtitle = stringResource(R.string.create_account_btn_subtitle),
            onClick = onCreateAccount,
            enabled = true
        )
    }
}
