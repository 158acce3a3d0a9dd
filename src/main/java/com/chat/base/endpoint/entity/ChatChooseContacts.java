package com.chat.base.endpoint.entity;

import com.lorvevan.wukongim.entity.WKChannel;

import java.util.List;

/**
 * 选择会话的结果
 */
public interface ChatChooseContacts {
    void onResult(List<WKChannel> list);
}
