/*
 * Builds the shared full-screen layout for voice-room form pages. A background image is drawn
 * under a column that sits inside the system-bar insets. The column holds a header with a back
 * button, a centered title and subtitle, and a decorative wave icon, then the caller's scrollable
 * form content, then a submit button. The back and submit clicks are passed straight to the
 * caller's callbacks, and the scaffold keeps no state of its own.
 */
package com.chat.uikit.voiceroom.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.chat.uikit.R

/**
 * These colors are internal, so other voice-room composables in the module can share the same
 * palette; vrAccent fills the submit button.
 */
internal val vrAccent = Color(0xFFFF7A3D)
internal val vrTitle = Color(0xFF1A1A1A)
internal val vrSubtitle = Color(0xFF999999)
internal val VrFieldBg = Color(0xFFF8F8F8)
internal val VrPageBg = Color(0xFFFAFAFA)

/**
 * The content lambda runs in ColumnScope, so callers can use weight or align on their fields.
 * contentTopPadding only changes the gap above that content and defaults to 28dp.
 */
@Composable
internal fun VoiceRoomFormScaffold(
    title: String,
    subtitle: String,
    buttonText: String,
    onBack: () -> Unit,
    onSubmit: () -> Unit,
    contentTopPadding: Dp = 28.dp,
    content: @Composable ColumnScope.() -> Unit
) {
    // Box stacks its children in order, so the background image is drawn first and sits behind the
    // whole form.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(VrPageBg)
    ) {
        VoiceRoomFormBackground()
        // The inset padding applies only to this column, so the header and button stay clear of
        // the system bars while the background image still reaches the screen edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            // The back button, the title column and the wave image are each aligned inside this
            // one Box and may overlap. The header is as tall as its tallest child.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp)
                    .padding(top = 8.dp, bottom = 4.dp)
            ) {
                IconButton(
                    onClick = onBack,
                    modifier = Modifier.align(Alignment.TopStart)
                ) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.voice_room_back), tint = vrTitle)
                }
                Column(
                    modifier = Modifier.align(Alignment.TopCenter).padding(top = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = title,
                        color = vrTitle,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center
                    )
                    // The 48dp side padding keeps wrapped subtitle lines away from the back button
                    // on the start side and the wave image on the end side.
                    Text(
                        text = subtitle,
                        modifier = Modifier.padding(start = 48.dp, top = 5.dp, end = 48.dp),
                        color = vrSubtitle,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp
                    )
                }
                // offset moves the icon up 2dp only when drawn, without changing the header's
                // measured size.
                Image(
                    painter = painterResource(R.mipmap.vr_ic_wave),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 16.dp)
                        .offset(y = (-2).dp)
                        .size(width = 36.dp, height = 28.dp)
                )
            }
            // weight(1f) gives this column all the height left after the header and the button, so
            // the button stays at the bottom. verticalScroll comes before padding, so the padding
            // scrolls along with the content.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .padding(top = contentTopPadding, bottom = 16.dp),
                content = content
            )
            // The corner radius of 26dp is half the 52dp height, which gives the button fully
            // rounded ends.
            Button(
                onClick = onSubmit,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .padding(bottom = 24.dp)
                    .height(52.dp),
                shape = RoundedCornerShape(26.dp),
                colors = ButtonDefaults.buttonColors(containerColor = vrAccent)
            ) {
                Text(
                    text = buttonText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}

/**
 * ContentScale.Crop scales the image to cover the whole box while keeping its aspect ratio, and
 * trims whatever overflows.
 */
@Composable
private fun VoiceRoomFormBackground() {
    Image(
        painter = painterResource(R.mipmap.vr_form_bg),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}
