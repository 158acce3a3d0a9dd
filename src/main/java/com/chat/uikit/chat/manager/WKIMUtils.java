/*
 * Process-wide helper that starts the IM session for the stored login and opens the chat screen
 * for a channel. The nested holder class creates the single instance on the first getInstance
 * call.
 */
package com.chat.uikit.chat.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chat.base.config.WKApiConfig;
import com.chat.base.config.WKConfig;
import com.chat.base.endpoint.entity.ChatViewMenu;
import com.chat.uikit.chat.ChatActivity;
import com.chat.uikit.message.ProhibitWordModel;
import com.lorvevan.wukongim.WKIM;
import com.lorvevan.wukongim.message.WKConnection;

public class WKIMUtils {
    private WKIMUtils() {
    }

    private static class Holder {
        private static final WKIMUtils INSTANCE = new WKIMUtils();
    }

    public static WKIMUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 已登录时：打开该用户的 IM 数据库，连接 IM 服务器，同步违禁词。
     */
    public void initIMLogin(Context context) {
        String uid = WKConfig.getInstance().getUid();
        String imToken = WKConfig.getInstance().getImToken();
        // Nothing starts unless both a user ID and an IM token are stored. The SDK is initialised
        // before connecting, and the prohibited-word sync runs last.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(imToken)) return;
        WKIM.getInstance().init(context, uid, imToken);
        WKConnection.getInstance().connection(WKApiConfig.imAddress);
        ProhibitWordModel.Companion.getInstance().sync();
    }

    public void startChatActivity(ChatViewMenu chatViewMenu) {
        Intent intent = new Intent(chatViewMenu.activity, ChatActivity.class);
        // ChatActivity must read the same extra keys: channelId, channelType and tipsOrderSeq.
        intent.putExtra("channelId", chatViewMenu.channelID);
        intent.putExtra("channelType", chatViewMenu.channelType);
        intent.putExtra("tipsOrderSeq", chatViewMenu.tipsOrderSeq);
        if (chatViewMenu.isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        chatViewMenu.activity.startActivity(intent);
    }
}
