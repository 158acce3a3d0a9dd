/*
 * Shows a modal bottom sheet for inviting others into a voice room, built from one invite text
 * assembled from the room number, name, host and visibility. A flat list of grid entries is built
 * (friends, external apps that pass the open check, then copy, SMS and email), and the list is
 * laid out in rows of four. Each entry either hands the invite text to the in-app chat chooser,
 * fires an Android intent through openExternal, or copies it to the clipboard. Most entries call
 * onDismiss after acting; the friend entry calls it before opening the chooser.
 */
package com.chat.uikit.voiceroom.compose

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Sms
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.chat.base.endpoint.EndpointManager
import com.chat.base.endpoint.entity.ChatChooseContacts
import com.chat.base.endpoint.entity.ChooseChatMenu
import com.chat.uikit.R
import com.lorvevan.wukongim.WKIM
import com.lorvevan.wukongim.entity.WKSendOptions
import com.lorvevan.wukongim.msgmodel.WKTextContent

// 可分享的外部应用：包名 + 用于检测/跳转的 URL Scheme。
private val ShareApps = listOf(
    ShareApp("QQ", "com.tencent.mobileqq", listOf("mqq", "mqqapi")),
    ShareApp("微信", "com.tencent.mm", listOf("weixin")),
    ShareApp("Telegram", "org.telegram.messenger", listOf("tg", "telegram")),
    ShareApp("Ins", "com.instagram.android", listOf("instagram")),
    ShareApp("Threads", "com.instagram.barcelona", listOf("barcelona", "threads")),
    ShareApp("Facebook", "com.facebook.katana", listOf("fb", "fbapi")),
    ShareApp("X", "com.twitter.android", listOf("twitter", "twitterauth")),
    ShareApp("WhatsApp", "com.whatsapp", listOf("whatsapp")),
)

/**
 * Tint used only for the group icon on the send-to-friends cell; other local actions keep the
 * default title colour.
 */
private val FriendIconBlue = Color(0xFF5B8DEF)

/** 语聊房分享面板：发给好友 + 外部应用 gridView + 取消。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VoiceRoomShareSheet(
    roomNo: String,
    roomName: String,
    hostName: String,
    visibility: Int,
    onDismiss: () -> Unit,
) {
    val context = LocalContext.current
    // skipPartiallyExpanded makes the sheet open straight to its full height instead of stopping
    // at a half-expanded state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // 链接使用去掉空白的房间号；邀请文案里做 3 位分组展示
    val rawRoomNo = roomNo.filterNot(Char::isWhitespace)
    // Groups the stripped number in threes for display, e.g. "1234567" becomes "123 456 7"; an
    // empty room number gives an empty string.
    val shownRoomNo = rawRoomNo.chunked(3).joinToString(" ")
    // Only visibility 1 selects the public wording; every other value, including 0 or unknown
    // codes, falls back to the private wording.
    val visText = stringResource(
        if (visibility == 1) R.string.voice_room_share_public
        else R.string.voice_room_share_private,
    )
    // The format string receives, in order, room name, host name, visibility wording, the grouped
    // number and a link that uses the ungrouped number, so the link has no spaces.
    val inviteText = stringResource(
        R.string.voice_room_share_text, roomName, hostName, visText, shownRoomNo,
        "https://chat.example/room/$rawRoomNo",
    )
    // Keyed on context so the package-manager queries run once per context, not on every
    // recomposition.
    val installedApps = remember(context) { installedShareApps(context) }
    // Any exception from the icon lookup becomes null, which makes the header below drop the icon
    // and its spacer.
    val appIcon = remember(context) {
        runCatching { context.packageManager.getApplicationIcon(context.applicationInfo) }.getOrNull()
    }
    val friendTitle = stringResource(R.string.voice_room_share_to_friend)
    val wechatTitle = stringResource(R.string.voice_room_share_wechat)
    val copyTitle = stringResource(R.string.voice_room_share_copy)
    val smsTitle = stringResource(R.string.voice_room_share_sms)
    val emailTitle = stringResource(R.string.voice_room_share_email)
    // Order here is the order on screen: friends first, installed apps in ShareApps order, then
    // copy, SMS and email. The list is rebuilt on each recomposition, but the captured inviteText
    // and context stay current that way.
    val gridItems = buildList {
        add(ShareGridItem.Friend(friendTitle))
        installedApps.forEach { app ->
            val title = if (app.packageName == "com.tencent.mm") wechatTitle else app.title
            add(ShareGridItem.App(app, title))
        }
        // Copy, SMS and email perform their action first and then close the sheet, so the toast or
        // external app appears after the sheet starts dismissing.
        add(
            ShareGridItem.Local(
                title = copyTitle,
                icon = Icons.Filled.ContentCopy,
                onClick = {
                    copyInvite(context, inviteText)
                    onDismiss()
                },
            ),
        )
        add(
            ShareGridItem.Local(
                title = smsTitle,
                icon = Icons.Filled.Sms,
                onClick = {
                    openExternal(context, smsIntent(inviteText))
                    onDismiss()
                },
            ),
        )
        add(
            ShareGridItem.Local(
                title = emailTitle,
                icon = Icons.Filled.Email,
                onClick = {
                    openExternal(context, emailIntent(inviteText))
                    onDismiss()
                },
            ),
        )
    }

    // Swiping down or tapping the scrim routes through the same onDismiss as the cancel button.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = sheetState, containerColor = Color.White) {
        Column(
            Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp, vertical = 16.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // 有本应用图标时显示在标题左侧。
                if (appIcon != null) {
                    AppIcon(appIcon, Modifier.size(44.dp))
                    Spacer(Modifier.size(12.dp))
                }
                Column {
                    Text(stringResource(R.string.voice_room_share_invite), color = vrTitle, fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    // The header shows roomNo exactly as passed in, not the whitespace-stripped or
                    // grouped form used in the invite text.
                    Text(
                        stringResource(R.string.voice_room_share_room_no, roomNo),
                        color = vrSubtitle, fontSize = 13.sp,
                    )
                }
            }
            // The grid below chunks into rows of four; with two installed apps there are 6
            // entries, giving a full row and a row of two padded by two weighted spacers so each
            // cell keeps a quarter of the width.
            Spacer(Modifier.height(20.dp))
            // 每行 4 个。
            gridItems.chunked(4).forEach { rowItems ->
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    rowItems.forEach { item ->
                        when (item) {
                            is ShareGridItem.Friend -> ShareAppCell(
                                item.title,
                                { LocalActionIcon(Icons.Filled.Group, FriendIconBlue) },
                                {
                                    // Dismisses before opening the contact chooser, so the chooser
                                    // is not shown under the closing sheet.
                                    onDismiss()
                                    shareToFriends(inviteText)
                                },
                                Modifier.weight(1f),
                            )

                            is ShareGridItem.App -> ShareAppCell(
                                item.title,
                                { AppIcon(item.app.icon, Modifier.size(48.dp)) },
                                {
                                    // Launches the external app first and closes the sheet
                                    // afterwards, matching the local actions.
                                    openShareApp(context, item.app, inviteText)
                                    onDismiss()
                                },
                                Modifier.weight(1f),
                            )

                            is ShareGridItem.Local -> ShareAppCell(
                                item.title,
                                { LocalActionIcon(item.icon) },
                                item.onClick,
                                Modifier.weight(1f),
                            )
                        }
                    }
                    // 填满剩余列宽，保证每格宽度与满行一致。
                    repeat(4 - rowItems.size) { Spacer(Modifier.weight(1f)) }
                }
                // Added after every row including the last; together with the 4.dp spacer that
                // follows it separates the grid from the cancel button.
                Spacer(Modifier.height(16.dp))
            }
            Spacer(Modifier.height(4.dp))
            // Full-width rounded cancel button; it does nothing beyond calling onDismiss.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color(0xFFF5F5F5))
                    .clickable(onClick = onDismiss),
                contentAlignment = Alignment.Center,
            ) {
                Text(stringResource(R.string.voice_room_cancel), color = vrTitle, fontSize = 16.sp)
            }
        }
    }
}

/**
 * The caller's modifier carries the row weight, and the clickable is chained onto it so the whole
 * column, icon and label, is the tap target.
 */
@Composable
private fun ShareAppCell(
    title: String,
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.clickable(onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        icon()
        Spacer(Modifier.height(6.dp))
        // Long app names are cut to one line with an ellipsis so rows keep equal height.
        Text(
            text = title,
            color = vrTitle,
            fontSize = 12.sp,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/**
 * Draws a 48.dp rounded tile so local actions line up with the 48.dp app icons in the same row.
 */
@Composable
private fun LocalActionIcon(image: ImageVector, tint: Color = vrTitle) {
    Box(
        Modifier
            .size(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color(0xFFF2F2F2)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = image,
            contentDescription = null,
            tint = tint,
            modifier = Modifier.size(24.dp),
        )
    }
}

@Composable
private fun AppIcon(drawable: Drawable, modifier: Modifier = Modifier) {
    // The icon is a platform Drawable, so it is hosted in an ImageView; update re-applies the
    // drawable whenever recomposition passes a different one.
    AndroidView(
        modifier = modifier.clip(RoundedCornerShape(12.dp)),
        factory = { ctx ->
            ImageView(ctx).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
        },
        update = { view -> view.setImageDrawable(drawable) },
    )
}

/** 筛选出可跳转（launch intent 或 URL Scheme）且能取到图标的分享应用。 */
private fun installedShareApps(context: Context): List<InstalledShareApp> {
    // Keeps ShareApps order and drops an app if canOpen fails or if its icon lookup throws, so
    // every returned entry has a drawable icon.
    val packageManager = context.packageManager
    return ShareApps.mapNotNull { app ->
        if (!canOpen(context, app)) return@mapNotNull null
        val icon = runCatching { packageManager.getApplicationIcon(app.packageName) }.getOrNull()
            ?: return@mapNotNull null
        InstalledShareApp(app.title, app.packageName, app.schemes, icon)
    }
}

private fun canOpen(context: Context, app: ShareApp): Boolean {
    val packageManager = context.packageManager
    if (packageManager.getLaunchIntentForPackage(app.packageName) != null) return true
    return app.schemes.any { scheme ->
        Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://")).resolveActivity(packageManager) != null
    }
}

/** 发给好友：选择会话后通过 msgManager 逐个发送邀请文本。 */
private fun shareToFriends(inviteText: String) {
    // The same content object is reused for every chosen channel.
    val content = WKTextContent(inviteText)
    // The chooser is reached through the endpoint key "chat_show_choose_chat"; its callback sends
    // once per selected channel, and a null selection sends nothing. Each send copies the
    // channel's receipt flag into the send options.
    EndpointManager.getInstance().invoke(
        "chat_show_choose_chat",
        ChooseChatMenu(ChatChooseContacts { list ->
            list?.forEach { channel ->
                WKIM.getInstance().msgManager.sendWithOptions(
                    content,
                    channel,
                    WKSendOptions().also { it.setting.receipt = channel.receipt },
                )
            }
        }, content),
    )
}

// 先尝试按包名发系统 ACTION_SEND，再回退到 URL Scheme。
private fun openShareApp(context: Context, app: InstalledShareApp, text: String) {
    // A text/plain SEND restricted to the app's package carries the invite text directly into that
    // app.
    val packageIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
        setPackage(app.packageName)
    }
    if (packageIntent.resolveActivity(context.packageManager) != null) {
        openExternal(context, packageIntent)
        return
    }
    // Picks the first scheme that resolves, else the first scheme regardless, so scheme is null
    // only when the app has no schemes; the scheme path only opens the app and does not pass the
    // text.
    val scheme = app.schemes.firstOrNull { scheme ->
        Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://")).resolveActivity(context.packageManager) != null
    } ?: app.schemes.firstOrNull()
    if (scheme == null) {
        Toast.makeText(context, context.getString(R.string.voice_room_share_unavailable), Toast.LENGTH_SHORT).show()
        return
    }
    openExternal(context, Intent(Intent.ACTION_VIEW, Uri.parse("$scheme://")))
}

/**
 * SENDTO with a bare smsto: URI leaves the recipient empty; the body travels in the "sms_body"
 * extra.
 */
private fun smsIntent(text: String): Intent =
    Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).apply { putExtra("sms_body", text) }

/**
 * The text is URI-encoded into the mailto body parameter, so spaces, line breaks and ampersands
 * survive; no recipient is set.
 */
private fun emailIntent(text: String): Intent =
    Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:?body=" + Uri.encode(text)))

private fun copyInvite(context: Context, text: String) {
    // Writes a plain-text clip labelled "voice_room", replacing whatever was on the clipboard,
    // then confirms with a short toast.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cm.setPrimaryClip(ClipData.newPlainText("voice_room", text))
    Toast.makeText(context, context.getString(R.string.voice_room_share_copied), Toast.LENGTH_SHORT).show()
}

/**
 * Shared by the app, SMS and email paths; only ActivityNotFoundException is caught and turned into
 * the unavailable toast, while any other exception from startActivity still propagates.
 */
private fun openExternal(context: Context, intent: Intent) {
    try {
        context.startActivity(intent)
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, context.getString(R.string.voice_room_share_unavailable), Toast.LENGTH_SHORT).show()
    }
}
