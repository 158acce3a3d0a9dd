/*
 * Lets the user tick one or more recent conversations and hands the chosen channels back through
 * the request held in the companion object. onCreate reads that request, builds the channel list
 * once from the stored conversations, and renders a Compose list whose selection is kept as list
 * indices. The send button clears the shared request before calling its callback. onDestroy also
 * clears it when the screen is really closing, so a stale request is not picked up by a later
 * launch.
 */
package com.chat.uikit.chat

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.chat.base.endpoint.entity.ChooseChatMenu
import com.chat.uikit.R
import com.lorvevan.wukongim.WKIM

/**
 * 选择会话：勾选最近会话，确认后把所选频道交给发起方。
 */
class ChooseChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val menu = chooseChatMenu
        // Without a pending request there is nowhere to deliver the result, so the screen closes
        // at once.
        if (menu == null) {
            finish()
            return
        }
        // Each conversation is resolved to its channel. The checkbox state stores indices into
        // this list, so the list must keep its order while the screen is shown.
        val channels = WKIM.getInstance().conversationManager.queryAll()
            .map { WKIM.getInstance().channelManager.getChannel(it.channelID, it.channelType) }
        setContent {
            MaterialTheme {
                // remember keeps the ticked indices across recompositions. A row tap removes its
                // index if it is present and adds it otherwise.
                val checked = remember { mutableStateListOf<Int>() }
                Column(Modifier.fillMaxSize().padding(16.dp)) {
                    Text(stringResource(R.string.choose_chat_title), style = MaterialTheme.typography.titleLarge)
                    menu.msgContent?.let { Text(it.displayContent, Modifier.padding(vertical = 8.dp)) }
                    LazyColumn(Modifier.weight(1f)) {
                        items(channels.indices.toList()) { index ->
                            val channel = channels[index]
                            Row(
                                Modifier.fillMaxWidth().clickable { if (!checked.remove(index)) checked.add(index) },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Checkbox(checked = index in checked, onCheckedChange = null)
                                // The label falls back from remark to name to ID. A remark of ""
                                // with the name "Alice" shows "Alice"; if both are empty, the
                                // channel ID is shown.
                                Text(channel.channelRemark.ifEmpty { channel.channelName.ifEmpty { channel.channelID } })
                            }
                        }
                    }
                    // Sorting the indices returns channels in list order, not tap order: ticking
                    // rows 3 then 0 delivers channels[0] and then channels[3]. The button is
                    // enabled only while at least one row is ticked.
                    Button(
                        onClick = {
                            chooseChatMenu = null
                            menu.chatChooseContacts.onResult(checked.sorted().map { channels[it] })
                            finish()
                        },
                        enabled = checked.isNotEmpty(),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.chat_send))
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // onDestroy drops the request only when the activity is finishing. A destroy for
        // recreation, such as rotation, keeps it so the new instance can still read it.
        if (isFinishing) chooseChatMenu = null
        super.onDestroy()
    }

    companion object {
        /** 由 chat_show_choose_chat 设置，选择完成或页面关闭后清空 */
        var chooseChatMenu: ChooseChatMenu? = null
    }
}
