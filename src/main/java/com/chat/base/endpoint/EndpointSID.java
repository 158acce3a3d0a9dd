/*
 * Defines string keys for endpoint actions: syncing the home conversation list, choosing contacts,
 * opening a chat page, running in the background, showing user details, sending a message, and
 * showing or choosing chat views.
 */
package com.chat.base.endpoint;

/**
 * Some field names differ from their values; for example, userDetailView holds
 * show_user_detail_activity.
 */
public class EndpointSID {
    /**
     * 会话列表同步
     */
    public static final String syncHomeConversations = "sync_home_conversations";
    /**
     * 选择联系人
     */
    public static final String chooseContacts = "choose_contacts";
    /**
     * 打开聊天页面
     */
    public static final String openChatPage = "open_chat_page";
    /**
     * app 在后台执行
     */
    public static final String appIsRunningBackground = "app_is_running_background";

    /**
     * 显示用户详情
     */
    public static final String userDetailView = "show_user_detail_activity";

    /**
     * 发送消息
     */
    public static final String sendMessage = "send_message";

    /**
     * 显示聊天视图
     */
    public static final String chatView = "chat_show_chat_view";
    /**
     * 选择聊天视图
     */
    public static final String showChooseChatView = "chat_show_choose_chat";
}
