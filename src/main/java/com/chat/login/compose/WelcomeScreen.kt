/*
 * Builds the entry screen on the shared login layout with back navigation off, offering two paths
 * separated by a security notice. A light button with a key icon calls onPrivateKeyLogin, and a
 * dark title-plus-subtitle button calls onCreateIdentity. It holds no state, and the agreement and
 * policy callbacks default to no-ops.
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
 * 欢迎页：
 *  1. "用私钥登录" 按钮（带钥匙图标）
 *  2. 安全提示条
 *  3. 注册卡片（深色样式，标题 + 描述）
 */
@Composable
fun WelcomeScreen(
    onPrivateKeyLogin: () -> Unit,
    onCreateIdentity: () -> Unit,
    onUserAgreement: () -> Unit = {},
    onPrivacyPolicy: () -> Unit = {}
) {
    // No onBack is passed because showBack is false. The privateKeyCardBottomPadding (22dp) and
    // bodyTopPadding (30dp) values are set only on this screen, so dropping them switches to
    // whatever defaults LoginAuthLayout declares. leadingIconPaddingForTitleOnly is set only on
    // the first button, the one without a subtitle.
    LoginAuthLayout(
        showBack = false,
        heroRes = R.raw.login_hero_hands,
        cardIconRes = R.mipmap.ic_login_shield_key,
        cardTitle = stringResource(R.string.welcome_card_title),
        cardSubtitle = stringResource(R.string.welcome_card_subtitle),
        onUserAgreement = onUserAgreement,
        onPrivacyPolicy = onPrivacyPolicy,
        privateKeyCardBottomPadding = 22.dp,
        bodyTopPadding = 30.dp,
        body = {
            // ── 1. 用私钥登录（钥匙图标）──
            LoginDualLineButton(
                title = stringResource(R.string.welcome_existing_key_login),
                onClick = onPrivateKeyLogin,
                dark = false,
                leadingIconRes = R.mipmap.ic_login_key_white,
                leadingIconPaddingForTitleOnly = true
            )

            Spacer(modifier = Modifier.height(10.dp))

            // ── 2. 安全提示条 ──
            LoginSecurityNotice(text = stringResource(R.string.welcome_security_notice))

            // ── 3. 注册卡片（深色样式，标题 + 描述）──
            // 与上方两块（用私钥登录按钮 + 安全提示条）拉开 16dp。
            Spacer(modifier = Modifier.height(16.dp))
            LoginDualLineButton(
                title = stringResource(R.string.welcome_register_title),
                subtitle = stringResource(R.string.welcome_register_subtitle),
                onClick = onCreateIdentity,
                dark = true
            )
        }
    )
}
