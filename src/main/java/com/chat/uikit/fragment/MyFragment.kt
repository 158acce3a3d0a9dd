package com.chat.uikit.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.chat.base.config.WKConfig
import com.chat.base.ui.Theme
import com.chat.uikit.R
import com.chat.uikit.fragment.compose.GridItem
import com.chat.uikit.fragment.compose.MyScreen
import com.chat.uikit.fragment.compose.MyScreenTheme
import com.chat.uikit.voiceroom.activity.VoiceRoomListActivity

/**
 * 「我的」标签：当前用户的昵称、账号与头像，以及功能入口。
 */
class MyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            setContent {
                val uid = WKConfig.getInstance().uid
                MyScreenTheme(isDarkTheme = Theme.isDark()) {
                    MyScreen(
                        userName = WKConfig.getInstance().userName,
                        userAccount = uid,
                        channelId = uid,
                        channelType = 1,
                        labItems = listOf(
                            listOf(
                                GridItem(-1, getString(R.string.voice_room_lab_entry), Icons.Filled.GraphicEq) {
                                    startActivity(Intent(requireContext(), VoiceRoomListActivity::class.java))
                                },
                            ),
                        ),
                    )
                }
            }
        }
    }
}
