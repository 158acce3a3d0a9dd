/*
 * Builds one local text notice in personal channel "u_10000", sent from that same ID, and hands it
 * to the message manager's saveAndUpdateConversationMsg. It returns false without writing anything
 * if the context is null or the database helper is missing or not ready, and true once the save
 * has been called.
 */
package com.chat.uikit.chat.manager;

import android.content.Context;

import com.chat.base.utils.WKTimeUtils;
import com.chat.uikit.R;
import com.lorvevan.wukongim.WKIM;
import com.lorvevan.wukongim.WKIMApplication;
import com.lorvevan.wukongim.entity.WKChannel;
import com.lorvevan.wukongim.entity.WKChannelType;
import com.lorvevan.wukongim.entity.WKMsg;
import com.lorvevan.wukongim.msgmodel.WKTextContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插入一条系统公告种子消息。
 */
public final class ConversationEmptySeedHelper {
    /**
     * The SDK-generated client number is appended to this prefix, so every seeded message's
     * clientMsgNO starts with it.
     */
    public static final String SEED_CLIENT_MSG_PREFIX = "wk_conv_seed_";

    private ConversationEmptySeedHelper() {
    }

    /**
     * 若 DB 可用，则写入一条系统通知并走正常会话/消息落库与刷新通道。
     */
    public static boolean trySeedSystemNoticeIfDbEmpty(Context ctx) {
        if (ctx == null) {
            return false;
        }
        // A missing helper and a database that is not ready both stop here, before any content or
        // JSON is built.
        if (WKIMApplication.getInstance().getDbHelper() == null
                || !WKIMApplication.getInstance().getDbHelper().isDatabaseReady()) {
            return false;
        }
        WKTextContent textContent = new WKTextContent(ctx.getString(R.string.conversation_empty_seed_notice));
        JSONObject msgObj = textContent.encodeMsg();
        // If encodeMsg returns null, an empty object is used instead, so the type field below can
        // still be written.
        if (msgObj == null) {
            msgObj = new JSONObject();
        }
        try {
            // The same value 1 goes into the JSON and into wkMsg.type, so the stored content
            // agrees with the message row.
            msgObj.put("type", 1);
        } catch (JSONException e) {
            return false;
        }
        WKMsg wkMsg = new WKMsg();
        wkMsg.channelID = "u_10000";
        wkMsg.channelType = WKChannelType.PERSONAL;
        wkMsg.type = 1;
        wkMsg.baseContentMsgModel = textContent;
        wkMsg.content = msgObj.toString();
        wkMsg.fromUID = "u_10000";
        wkMsg.timestamp = WKTimeUtils.getInstance().getCurrentSeconds();
        wkMsg.status = WKMsg.STATUS_SUCCESS;
        String clientMsgNo = SEED_CLIENT_MSG_PREFIX + WKIM.getInstance().getMsgManager().createClientMsgNO();
        wkMsg.clientMsgNO = clientMsgNo;
        wkMsg.messageSeq = 0;
        // The stored channel is reused when it exists; otherwise a bare one is created, so
        // setChannelInfo never receives null.
        WKChannel ch = WKIM.getInstance().getChannelManager().getChannel("u_10000", WKChannelType.PERSONAL);
        if (ch == null) {
            ch = new WKChannel("u_10000", WKChannelType.PERSONAL);
        }
        wkMsg.setChannelInfo(ch);
        WKIM.getInstance().getMsgManager().saveAndUpdateConversationMsg(wkMsg, false);
        return true;
    }
}
