/*
 * Holds one process-wide instance, built lazily through the holder class, that owns one message,
 * one channel and one conversation manager. init forwards the login to WKIMApplication, which
 * opens that user's database. The managers fetch the database from there on each call, so until
 * init has run their reads return empty and their writes return without storing.
 */
package com.lorvevan.wukongim;

import android.content.Context;

import com.lorvevan.wukongim.manager.ChannelManager;
import com.lorvevan.wukongim.manager.ConversationManager;
import com.lorvevan.wukongim.manager.MsgManager;

/**
 * IM SDK 入口。
 */
public class WKIM {
    private final MsgManager msgManager = new MsgManager();
    private final ChannelManager channelManager = new ChannelManager();
    private final ConversationManager conversationManager = new ConversationManager();

    private WKIM() {
    }

    /**
     * This class is loaded on the first getInstance call, so the instance is created once and only
     * when first needed.
     */
    private static class Holder {
        private static final WKIM INSTANCE = new WKIM();
    }

    public static WKIM getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 以登录用户初始化：打开该用户的本地数据库。
     */
    public void init(Context context, String uid, String token) {
        WKIMApplication.getInstance().init(context, uid, token);
    }

    public MsgManager getMsgManager() {
        return msgManager;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }
}
