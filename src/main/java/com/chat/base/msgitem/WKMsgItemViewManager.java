package com.chat.base.msgitem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息正文类型 -> 聊天视图提供者
 */
public class WKMsgItemViewManager {
    private final Map<Integer, WKChatBaseProvider> providers = new ConcurrentHashMap<>();

    private WKMsgItemViewManager() {
    }

    private static class Holder {
        private static final WKMsgItemViewManager INSTANCE = new WKMsgItemViewManager();
    }

    public static WKMsgItemViewManager getInstance() {
        return Holder.INSTANCE;
    }

    public void addChatItemViewProvider(int type, WKChatBaseProvider provider) {
        providers.put(type, provider);
    }

    public WKChatBaseProvider getItemViewProvider(int type) {
        return providers.get(type);
    }
}
