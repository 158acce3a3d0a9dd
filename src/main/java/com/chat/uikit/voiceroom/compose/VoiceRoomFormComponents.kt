/*
 * Styled, stateless form pieces for the voice room screens. Callers hold every value: each piece
 * draws what it is given and reports edits and taps through callbacks, so an input row shows typed
 * text only after the caller passes the new value back in. Slots for leading and trailing content
 * let callers put icons, counters or actions beside a field.
 */
package com.chat.uikit.voiceroom.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.chat.uikit.R

/** 表单卡片：白底圆角，内容纵向排列。 */
@Composable
internal fun VoiceRoomFormCard(content: @Composable ColumnScope.() -> Unit) {
    // clip comes before background so the white fill is rounded, and padding comes last so content
    // is inset inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .padding(16.dp),
        content = content
    )
}

@Composable
internal fun VoiceRoomFieldLabel(text: String, trailingContent: (@Composable () -> Unit)? = null) {
    // The label's weight pushes any trailing content to the end of the row; without trailing
    // content the label takes the full width.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text, modifier = Modifier.weight(1f), color = vrTitle, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        trailingContent?.invoke()
    }
}

/** 输入行：可选前置图标、密码遮挡和尾部内容（计数或显示切换）。 */
@Composable
internal fun VoiceRoomInputRow(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    leading: (@Composable () -> Unit)? = null,
    keyboardType: KeyboardType = KeyboardType.Text,
    isPassword: Boolean = false,
    passwordVisible: Boolean = false,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Fixed 48dp height; the field is single-line, so longer text scrolls sideways instead of
    // growing the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(VrFieldBg)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The spacer is added only with a leading slot, so a row without one starts its text right
        // at the 12dp padding.
        if (leading != null) {
            leading()
            Spacer(Modifier.width(8.dp))
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // BasicTextField has no placeholder, so the hint is drawn under it in the same Box and
            // disappears with the first character.
            if (value.isEmpty()) Text(placeholder, color = vrSubtitle, fontSize = 15.sp)
            // Masking applies only when isPassword is true and passwordVisible is false; a
            // non-password row ignores passwordVisible.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                textStyle = TextStyle(color = vrTitle, fontSize = 15.sp),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                visualTransformation = if (isPassword && !passwordVisible) PasswordVisualTransformation() else VisualTransformation.None
            )
        }
        if (trailing != null) {
            Spacer(Modifier.width(8.dp))
            trailing()
        }
    }
}

/** 公开 / 私密 切换；1 公开，2 私密。 */
@Composable
internal fun VoiceRoomVisibilityToggle(visibility: Int, onChange: (Int) -> Unit, publicText: String, privateText: String) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(VrFieldBg)
            .padding(3.dp)
    ) {
        // Options are drawn in order 1 then 2; the one equal to visibility gets the accent fill,
        // any other value leaves both unfilled, and a tap reports its value even when it is
        // already selected.
        listOf(1 to publicText, 2 to privateText).forEach { (value, text) ->
            val selected = visibility == value
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(if (selected) vrAccent else Color.Transparent)
                    .clickable { onChange(value) }
                    .padding(horizontal = 14.dp, vertical = 6.dp)
            ) {
                Text(text, color = if (selected) Color.White else vrSubtitle, fontSize = 13.sp)
            }
        }
    }
}

@Composable
internal fun VoiceRoomPasswordToggle(visible: Boolean, onToggle: () -> Unit) {
    // The icon shows the current state while the description names the tap's action: when visible,
    // the Visibility icon carries the hide text.
    Icon(
        imageVector = if (visible) Icons.Filled.Visibility else Icons.Filled.VisibilityOff,
        contentDescription = stringResource(if (visible) R.string.voice_room_password_hide else R.string.voice_room_password_show),
        tint = vrSubtitle,
        modifier = Modifier
            .size(20.dp)
            .clickable(onClick = onToggle)
    )
}

@Composable
internal fun VoiceRoomPasteAction(onClick: () -> Unit, label: String) {
    // clickable precedes padding, so the small padding around the label also takes taps.
    Text(
        label,
        color = vrAccent,
        fontSize = 13.sp,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 2.dp)
    )
}
