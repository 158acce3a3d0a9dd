/*
 * Draws voice room avatars as the name's first character on a colored tile, with an ImageView laid
 * over it when a url or uid is given, and adds a glow shadow modifier for cards.
 */
package com.chat.uikit.voiceroom.compose

import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.chat.uikit.voiceroom.bindVoiceRoomAvatar

private val AvatarBg = Color(0xFFFFD9C7)
private val GlowOrange = Color(0xFFFF7A3D)

/** 头像：先显示名字首字，图片加载到后盖在上面。 */
@Composable
fun VoiceRoomAvatar(url: String, name: String, size: Dp, uid: String, circle: Boolean = false) {
    // Corner radius is a quarter of the size, e.g. 8dp for a 32dp avatar.
    val shape = if (circle) CircleShape else RoundedCornerShape(size / 4)
    Box(
        modifier = Modifier
            .size(size)
            .clip(shape)
            .background(AvatarBg),
        contentAlignment = Alignment.Center
    ) {
        // Font size is 40% of the avatar size, e.g. 28dp gives 11.2sp; an empty name gives no
        // letter.
        Text(name.take(1), color = vrAccent, fontSize = (size.value * 0.4f).sp)
        if (url.isNotBlank() || uid.isNotBlank()) {
            // Drawn after the letter, so it covers it; factory builds the ImageView once, and
            // update hands it with the current uid and url to bindVoiceRoomAvatar.
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = { ctx -> ImageView(ctx).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
                update = { view -> bindVoiceRoomAvatar(view, uid, url) }
            )
        }
    }
}

/** 橙色柔光阴影，圆角与所修饰的卡片一致。 */
fun Modifier.orangeSoftGlow(radius: Dp): Modifier =
    shadow(elevation = 10.dp, shape = RoundedCornerShape(radius), ambientColor = GlowOrange, spotColor = GlowOrange)
