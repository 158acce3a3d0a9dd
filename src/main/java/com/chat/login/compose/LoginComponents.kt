/*
 * Compose building blocks for the login screens, all coloured from LoginTheme.colors.
 * LoginAuthLayout is a scrolling page frame that takes the screen's own content as its body slot.
 * The other composables are standalone pieces: a wide button, a text field, a key row and two
 * notice boxes. LoginOutlinedField hosts a native EditText and keeps it in step with Compose state
 * through a NativeEditorBridge kept in the view's tag. A LoginNativeEditorTextWatcher is attached
 * to that same view.
 */
package com.chat.login.compose

import android.text.InputType
import android.view.Gravity
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.chat.login.R

/**
 * The shared frame of the login screens: hero video over a placeholder, the card with icon, title
 * and subtitle, the screen's body, an optional footer link and the two legal links.
 */
@Composable
fun LoginAuthLayout(
    showBack: Boolean,
    onBack: () -> Unit = {},
    @RawRes heroRes: Int,
    @DrawableRes cardIconRes: Int,
    cardTitle: String,
    cardSubtitle: String,
    footerPrefix: String? = null,
    footerAction: String? = null,
    onFooterAction: () -> Unit = {},
    onUserAgreement: () -> Unit = {},
    onPrivacyPolicy: () -> Unit = {},
    privateKeyCardBottomPadding: Dp = 16.dp,
    bodyTopPadding: Dp = 20.dp,
    body: @Composable ColumnScope.() -> Unit,
) {
    // Read once per composition; every colour below comes from this palette.
    val colors = LoginTheme.colors
    // The whole page scrolls as one column, so the hero, card, body and links move together and a
    // tall body stays reachable on short screens.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .verticalScroll(rememberScrollState())
    ) {
        // Fixed 220dp hero; the soft accent colour is drawn under the video.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(220.dp)
                .background(colors.accentOrangeSoft)
        ) {
            // Box stacks its children in order, so the video is placed first and the back button
            // is drawn over it.
            LoginVideoBackground(videoRes = heroRes)
            // The hero box itself is not inset, so under edge-to-edge content the
            // statusBarsPadding keeps the button below the status bar.
            if (showBack) {
                IconButton(onClick = onBack, modifier = Modifier.statusBarsPadding()) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "back", tint = colors.textPrimary)
                }
            }
        }
        // Modifiers apply outside-in: first the outer margin (20dp at the sides, 20dp on top,
        // privateKeyCardBottomPadding below), then the clip and fill, then 18dp of inner padding,
        // so the margin stays outside the rounded background.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = 20.dp, bottom = privateKeyCardBottomPadding)
                .clip(RoundedCornerShape(16.dp))
                .background(colors.cardBackground)
                .padding(18.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Decorative icon, so it has no content description.
                Image(painterResource(cardIconRes), contentDescription = null, modifier = Modifier.size(28.dp))
                Spacer(Modifier.width(10.dp))
                Text(cardTitle, color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(8.dp))
            Text(cardSubtitle, color = colors.textSecondary, fontSize = 13.sp)
        }
        // The gap between card and body is the card's bottom margin plus bodyTopPadding; with the
        // defaults that is 16 + 20 = 36dp.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .padding(top = bodyTopPadding)
        ) {
            // Called with this Column as receiver, so the body can use ColumnScope modifiers such
            // as weight and align.
            body()
        }
        // The footer is shown only when both strings are given; either one null hides the whole
        // row, and the null check lets both be passed as non-null text.
        if (footerPrefix != null && footerAction != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 20.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                Text(footerPrefix, color = colors.textSecondary, fontSize = 13.sp)
                // Only the action word is clickable; the prefix is plain text.
                Text(
                    footerAction,
                    color = colors.accentOrange,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.clickable { onFooterAction() }
                )
            }
        }
        // The two legal links are shown whatever the other parameters are.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 24.dp),
            horizontalArrangement = Arrangement.Center
        ) {
            // Each link only calls its callback; opening a page is up to the caller, as
            // SaveKeysActivity does with openWeb.
            Text(
                stringResource(R.string.login_user_agreement),
                color = colors.accentOrange,
                fontSize = 12.sp,
                modifier = Modifier.clickable { onUserAgreement() }
            )
            Text("  ·  ", color = colors.textHint, fontSize = 12.sp)
            Text(
                stringResource(R.string.login_privacy_policy),
                color = colors.accentOrange,
                fontSize = 12.sp,
                modifier = Modifier.clickable { onPrivacyPolicy() }
            )
        }
    }
}

/**
 * A wide button with a bold title and an optional second line; dark is the black style, else the
 * accent colour.
 */
@Composable
fun LoginDualLineButton(
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit,
    enabled: Boolean = true,
    dark: Boolean = false,
    @DrawableRes leadingIconRes: Int? = null,
    leadingIconPaddingForTitleOnly: Boolean = false,
) {
    val colors = LoginTheme.colors
    // dark uses textPrimary as the fill and cardBackground for the text; otherwise the fill is the
    // accent and the text is white.
    val background = if (dark) colors.textPrimary else colors.accentOrange
    val content = if (dark) colors.cardBackground else Color.White
    // alpha comes after background, so a disabled button keeps its fill at full strength while the
    // ripple, icon and text are drawn at half opacity; clickable(enabled) also drops the clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(background)
            .alpha(if (enabled) 1f else 0.5f)
            .clickable(enabled = enabled) { onClick() }
            .padding(horizontal = 16.dp, vertical = if (leadingIconPaddingForTitleOnly) 14.dp else 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        // The icon sits beside the text column, not inside it, so adding a subtitle keeps the icon
        // centred on the row.
        if (leadingIconRes != null) {
            Image(painterResource(leadingIconRes), contentDescription = null, modifier = Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
        }
        // Title and subtitle are centred against each other inside the column.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = content, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            if (subtitle != null) {
                Text(subtitle, color = content.copy(alpha = 0.7f), fontSize = 12.sp)
            }
        }
    }
}

/**
 * A native EditText in a rounded frame, so that IMEs and pasting behave as in the XML screens; the
 * text is synced both ways through a NativeEditorBridge in the view's tag.
 */
@Composable
fun LoginOutlinedField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isPassword: Boolean = false,
    minHeight: Dp = 52.dp,
    multiLine: Boolean = false,
) {
    val colors = LoginTheme.colors
    // factory runs once, when the view is created, so placeholder, isPassword, multiLine and the
    // colours are taken from the first composition; update runs on each recomposition and
    // refreshes only the callback and the text.
    AndroidView(
        factory = { ctx ->
            AppCompatEditText(ctx).apply {
                // The tag holds the bridge so update can find it again on the same view instance.
                tag = NativeEditorBridge()
                // A null background removes the platform EditText frame; the rounded frame comes
                // from the Compose modifiers instead.
                background = null
                hint = placeholder
                // Top-start gravity keeps the text at the top when minHeight or multiLine makes
                // the field taller than one line.
                gravity = Gravity.TOP or Gravity.START
                isSingleLine = !multiLine
                // The when takes the first match, so when isPassword and multiLine are both true
                // the password type wins.
                inputType = when {
                    isPassword -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    multiLine -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    else -> InputType.TYPE_CLASS_TEXT
                }
                // Compose colours are converted to ARGB ints for the View API.
                setTextColor(colors.textPrimary.toArgb())
                setHintTextColor(colors.textHint.toArgb())
                // The tag is set above, before the watcher is attached, so the bridge is already
                // on the view when the watcher is given it.
                addTextChangedListener(LoginNativeEditorTextWatcher(this))
            }
        },
        update = { editText ->
            val bridge = editText.tag as NativeEditorBridge
            bridge.onValueChange = onValueChange
            if (editText.text?.toString() != value) {
                // Reached only when the view's text differs from value, for example when the
                // caller resets value; equal text is left alone so the cursor and any IME
                // composition survive recomposition.
                bridge.syncing = true
                editText.setText(value)
                // The cursor goes to the end of the new text, for example position 3 for "abc".
                editText.setSelection(value.length)
                // The flag is true only for the duration of this write and the cursor move; it is
                // cleared at once so later user edits are not treated as syncing.
                bridge.syncing = false
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = minHeight)
            .clip(RoundedCornerShape(12.dp))
            .background(colors.inputBackground)
            .border(1.dp, colors.border, RoundedCornerShape(12.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
    )
}

/**
 * A boxed, read-only key: a label with a copy icon above the key text in monospace; it copies
 * nothing itself and only reports the tap through onCopy.
 */
@Composable
fun LoginKeyRow(label: String, keyValue: String, onCopy: () -> Unit) {
    val colors = LoginTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(colors.inputBackground)
            .border(1.dp, colors.border, RoundedCornerShape(12.dp))
            .padding(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the label all spare width, which pushes the icon to the right edge.
            Text(label, color = colors.textSecondary, fontSize = 12.sp, modifier = Modifier.weight(1f))
            // The content description includes the label, so each copy icon in a screen is
            // announced differently.
            Icon(
                painterResource(R.mipmap.ic_copy),
                contentDescription = "copy $label",
                tint = colors.textSecondary,
                modifier = Modifier
                    .size(20.dp)
                    .clickable { onCopy() }
            )
        }
        Spacer(Modifier.height(6.dp))
        Text(keyValue, color = colors.textPrimary, fontSize = 13.sp, fontFamily = FontFamily.Monospace)
    }
}

/**
 * Accent-coloured warning text on the soft accent background, spanning the full width in a rounded
 * box.
 */
@Composable
fun LoginWarningTip(text: String) {
    val colors = LoginTheme.colors
    Text(
        text,
        color = colors.accentOrange,
        fontSize = 12.sp,
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(colors.accentOrangeSoft)
            .padding(10.dp)
    )
}

/**
 * An outlined notice: the box has a divider-coloured border and no fill, with a small shield icon
 * before the text.
 */
@Composable
fun LoginSecurityNotice(text: String) {
    val colors = LoginTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .border(1.dp, colors.divider, RoundedCornerShape(10.dp))
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative icon, so it has no content description.
        Image(painterResource(R.mipmap.ic_login_shield_key), contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        Text(text, color = colors.textSecondary, fontSize = 12.sp)
    }
}
