package com.chat.base.endpoint;

/**
 * Endpoint 分类：同一分类下的方法由 invokes 一起调用。
 */
public class EndpointCategory {
    /**
     * 聊天页面底部工具栏（ChatToolBarMenu）
     */
    public static final String chatToolBar = "chat_tool_bar";
}
