/*
 * Builds media URLs against the API host and loads user avatars. The avatar source is chosen in
 * order: a cached local file, then the channel's stored avatar path, then the server avatar URL
 * for the uid, then the raw path. uidFromAvatarPath supplies a uid when the caller passes none.
 */
package com.chat.uikit.voiceroom

import android.widget.ImageView
import com.chat.base.config.WKApiConfig
import com.chat.base.config.WKConstants
import com.chat.base.glide.GlideUtils
import com.lorvevan.wukongim.WKIM
import com.lorvevan.wukongim.entity.WKChannelType
import java.io.File

fun resolveVoiceRoomMediaUrl(path: String): String {
    val value = path.trim()
    if (value.isEmpty()) return ""
    // Absolute http or https URLs are returned unchanged, and blank input gives an empty string.
    if (value.startsWith("http", ignoreCase = true)) return value
    val host = WKApiConfig.baseUrl.removeSuffix("/v1/").removeSuffix("/")
    return "$host${if (value.startsWith("/")) value else "/$value"}"
}

fun bindVoiceRoomAvatar(imageView: ImageView, uid: String, avatarPath: String) {
    val resolvedUid = uid.ifBlank { uidFromAvatarPath(avatarPath) }
    val channel = if (resolvedUid.isNotBlank()) {
        WKIM.getInstance().channelManager.getChannel(resolvedUid, WKChannelType.PERSONAL)
    } else null
    // Empty when no channel is found, so Glide gets no extra cache key.
    val cacheKey = channel?.avatarCacheKey ?: ""
    // Locally cached avatars are stored as "<cacheDir>1_<uid>"
    val localPath = "${WKConstants.avatarCacheDir}1_$resolvedUid"
    // No local file is checked when the uid is blank or the cache directory is unset.
    val local = if (resolvedUid.isNotBlank() && !WKConstants.avatarCacheDir.isNullOrEmpty()) {
        File(localPath)
    } else null
    val url = when {
        local?.exists() == true -> localPath
        // Only avatar values containing a slash are treated as paths for getShowUrl.
        channel?.avatar != null && channel.avatar.isNotEmpty() && channel.avatar.contains("/") -> {
            WKApiConfig.getShowUrl(channel.avatar)
        }

        resolvedUid.isNotBlank() -> WKApiConfig.getShowAvatar(resolvedUid, WKChannelType.PERSONAL)
        else -> resolveVoiceRoomMediaUrl(avatarPath)
    }
    // A blank URL leaves the ImageView untouched.
    if (url.isBlank()) return
    GlideUtils.getInstance().showAvatarImg(imageView.context, url, cacheKey, imageView)
}

fun uidFromAvatarPath(path: String): String {
    val marker = "/users/"
    val start = path.indexOf(marker)
    if (start < 0) return ""
    return path.substring(start + marker.length)
        .substringBefore("/")
        .substringBefore("?")
}
