/*
 * Turns outgoing and incoming messages into rows of the current user's message table and tells
 * listeners about each change. A send builds a WKMsg with a fresh client number and sending
 * status, saves it, then hands it to the connection; the server's ack later fills in the server id
 * and sequence and sets success or fail. Received packets are parsed, saved and counted as unread
 * unless the current user sent them. Each save goes through saveAndUpdateConversationMsg, which
 * also creates or bumps the channel's conversation row. Content is stored as JSON and decoded on
 * read by the class registered for its type.
 */
package com.lorvevan.wukongim.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.lorvevan.wukongim.WKIM;
import com.lorvevan.wukongim.WKIMApplication;
import com.lorvevan.wukongim.db.WKDBHelper;
import com.lorvevan.wukongim.entity.WKChannel;
import com.lorvevan.wukongim.entity.WKMsg;
import com.lorvevan.wukongim.entity.WKSendOptions;
import com.lorvevan.wukongim.message.WKConnection;
import com.lorvevan.wukongim.msgmodel.WKMessageContent;
import com.lorvevan.wukongim.msgmodel.WKTextContent;
import com.lorvevan.wukongim.protocol.WKSendMsg;
import com.lorvevan.wukongim.utils.WKLoggerUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息：发送、接收、本地保存，以及按正文类型解码。
 */
public class MsgManager {
    private static final String TAG = "MsgManager";
    // 正文类型 -> 正文类
    private final Map<Integer, Class<? extends WKMessageContent>> contentTypes = new ConcurrentHashMap<>();
    /**
     * Keyed listeners for per-message changes; a second add under the same key replaces the first.
     */
    private final Map<String, IRefreshMsg> refreshMsgListeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface IRefreshMsg {
        void onRefresh(WKMsg msg);
    }

    public MsgManager() {
        // Type 1 is built in as text; registerContentMsg adds further types and can replace this
        // one.
        contentTypes.put(1, WKTextContent.class);
    }

    /**
     * 注册自定义正文，类型取自其无参构造后的 type
     */
    public void registerContentMsg(Class<? extends WKMessageContent> contentClass) {
        try {
            // A throwaway instance is built only to read its type, so the class needs an
            // accessible no-argument constructor; otherwise the error is logged and nothing is
            // registered. A later class with the same type replaces the earlier one.
            contentTypes.put(contentClass.getDeclaredConstructor().newInstance().type, contentClass);
        } catch (Exception e) {
            WKLoggerUtils.getInstance().e(TAG, "注册消息正文失败: " + contentClass.getName() + " " + e);
        }
    }

    public WKMessageContent getMsgContentModel(int type, String json) {
        Class<? extends WKMessageContent> contentClass = contentTypes.get(type);
        // An unknown type or missing JSON gives null rather than an error, so baseContentMsgModel
        // can be null on any message.
        if (contentClass == null || json == null) return null;
        try {
            // A fresh instance decodes each call and whatever decodeMsg returns is passed back;
            // malformed JSON or an exception inside decodeMsg is logged and also yields null.
            return contentClass.getDeclaredConstructor().newInstance().decodeMsg(new JSONObject(json));
        } catch (Exception e) {
            WKLoggerUtils.getInstance().e(TAG, "消息正文解码失败: " + type + " " + e);
            return null;
        }
    }

    public void addOnRefreshMsgListener(String key, IRefreshMsg listener) {
        refreshMsgListeners.put(key, listener);
    }

    public void removeRefreshMsgListener(String key) {
        refreshMsgListeners.remove(key);
    }

    public String createClientMsgNO() {
        // 32 hex characters, a random UUID without its four dashes; this number ties the local row
        // to the server's ack and to later updates.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public void send(WKMessageContent content, WKChannel channel) {
        sendWithOptions(content, channel, new WKSendOptions());
    }

    public void sendWithOptions(WKMessageContent content, WKChannel channel, WKSendOptions options) {
        WKMsg msg = new WKMsg();
        msg.clientMsgNO = createClientMsgNO();
        msg.channelID = channel.channelID;
        msg.channelType = channel.channelType;
        msg.fromUID = WKIMApplication.getInstance().getUid();
        msg.type = content.type;
        msg.baseContentMsgModel = content;
        // The stored content is the encoded JSON with its type added, the same shape as a received
        // payload.
        msg.content = encode(content);
        // Seconds, as WKMsg.timestamp expects.
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.status = WKMsg.STATUS_SENDING;
        msg.setChannelInfo(channel);
        // Saved before sending, with no unread bump, so the message and its conversation appear at
        // once as sending; with no database open the send still goes out but nothing is stored.
        saveAndUpdateConversationMsg(msg, false);
        // Only the receipt setting from options is put into the outgoing packet.
        WKConnection.getInstance().sendMessage(new WKSendMsg(msg, options.setting.receipt));
    }

    /**
     * 保存消息并更新其频道的最近会话；addRedDots 为 true 时未读数加一
     */
    public void saveAndUpdateConversationMsg(WKMsg msg, boolean addRedDots) {
        WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
        if (dbHelper == null) return;
        SQLiteDatabase db = dbHelper.getDb();
        ContentValues values = new ContentValues();
        values.put("client_msg_no", msg.clientMsgNO);
        values.put("message_id", msg.messageID);
        values.put("message_seq", msg.messageSeq);
        values.put("channel_id", msg.channelID);
        values.put("channel_type", msg.channelType);
        values.put("from_uid", msg.fromUID);
        values.put("type", msg.type);
        values.put("content", msg.content);
        values.put("timestamp", msg.timestamp);
        values.put("status", msg.status);
        // CONFLICT_IGNORE returns -1 instead of throwing when the client_msg_no already exists,
        // and that -1 is left in msg.clientSeq.
        msg.clientSeq = db.insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // 同一条消息再次投递时不重复保存
        if (msg.clientSeq == -1) return;
        // The conversation row is touched only for newly stored messages, so a repeated delivery
        // never adds to the unread count twice.
        WKIM.getInstance().getConversationManager().updateWithMsg(db, msg, addRedDots);
        // Listeners receive the passed-in msg object on the main thread, not a row read back from
        // the table.
        refresh(msg);
    }

    public void updateContentAndRefresh(String clientMsgNo, WKMessageContent content, boolean isRefreshUI) {
        WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
        if (dbHelper == null) return;
        ContentValues values = new ContentValues();
        // Only the content column is rewritten; the type column is not touched.
        values.put("content", encode(content));
        dbHelper.getDb().update("message", values, "client_msg_no=?", new String[]{clientMsgNo});
        if (isRefreshUI) {
            // Read back from the table so listeners see the new content decoded; an unknown
            // clientMsgNo updates nothing and notifies no one.
            WKMsg msg = getWithClientMsgNO(clientMsgNo);
            if (msg != null) refresh(msg);
        }
    }

    public void deleteWithClientMsgNO(String clientMsgNo) {
        WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
        // Looked up before deleting so listeners still get the message after its row is gone; the
        // conversation row stays, and its listeners are only told to re-read.
        WKMsg msg = getWithClientMsgNO(clientMsgNo);
        if (dbHelper == null || msg == null) return;
        dbHelper.getDb().delete("message", "client_msg_no=?", new String[]{clientMsgNo});
        refresh(msg);
        WKIM.getInstance().getConversationManager().refresh();
    }

    /**
     * 频道的全部消息，按保存顺序
     */
    public List<WKMsg> queryWithChannel(String channelID, byte channelType) {
        // Ordered by client_seq, the local insert order, not by timestamp or server sequence; with
        // no limit, every message of the channel is loaded and decoded.
        return query("channel_id=? AND channel_type=?", new String[]{channelID, String.valueOf(channelType)}, "client_seq ASC", null);
    }

    WKMsg getLast(String channelID, byte channelType) {
        // The highest client_seq is the most recently saved row, so a message saved later counts
        // as last even if its timestamp is older.
        List<WKMsg> list = query("channel_id=? AND channel_type=?", new String[]{channelID, String.valueOf(channelType)}, "client_seq DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    private WKMsg getWithClientMsgNO(String clientMsgNo) {
        List<WKMsg> list = query("client_msg_no=?", new String[]{clientMsgNo}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Columns are looked up by name, so the table's column order does not matter; each row also
     * gets its decoded content and the cached channel object, which is shared by all messages of
     * that channel.
     */
    private List<WKMsg> query(String where, String[] args, String orderBy, String limit) {
        List<WKMsg> list = new ArrayList<>();
        WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
        if (dbHelper == null) return list;
        try (Cursor cursor = dbHelper.getDb().query("message", null, where, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                WKMsg msg = new WKMsg();
                msg.clientSeq = cursor.getLong(cursor.getColumnIndexOrThrow("client_seq"));
                msg.clientMsgNO = cursor.getString(cursor.getColumnIndexOrThrow("client_msg_no"));
                msg.messageID = cursor.getString(cursor.getColumnIndexOrThrow("message_id"));
                msg.messageSeq = cursor.getLong(cursor.getColumnIndexOrThrow("message_seq"));
                msg.channelID = cursor.getString(cursor.getColumnIndexOrThrow("channel_id"));
                msg.channelType = (byte) cursor.getInt(cursor.getColumnIndexOrThrow("channel_type"));
                msg.fromUID = cursor.getString(cursor.getColumnIndexOrThrow("from_uid"));
                msg.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                msg.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                msg.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                msg.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                msg.baseContentMsgModel = getMsgContentModel(msg.type, msg.content);
                msg.setChannelInfo(WKIM.getInstance().getChannelManager().getChannel(msg.channelID, msg.channelType));
                list.add(msg);
            }
        }
        return list;
    }

    /**
     * 收到服务器投递的消息
     */
    public void onReceive(JSONObject packet) {
        // A packet without a payload object is dropped without saving.
        JSONObject payload = packet.optJSONObject("payload");
        if (payload == null) return;
        WKMsg msg = new WKMsg();
        // Missing fields fall back to an empty string or 0 instead of throwing.
        msg.messageID = packet.optString("message_id");
        msg.messageSeq = packet.optLong("message_seq");
        msg.clientMsgNO = packet.optString("client_msg_no");
        msg.fromUID = packet.optString("from_uid");
        msg.channelID = packet.optString("channel_id");
        // The int is narrowed to a byte, e.g. 1 stays 1 while 257 becomes 1.
        msg.channelType = (byte) packet.optInt("channel_type");
        msg.timestamp = packet.optLong("timestamp");
        msg.type = payload.optInt("type");
        // The whole payload, including its type field, is stored as the content JSON.
        msg.content = payload.toString();
        msg.baseContentMsgModel = getMsgContentModel(msg.type, msg.content);
        msg.status = WKMsg.STATUS_SUCCESS;
        msg.setChannelInfo(WKIM.getInstance().getChannelManager().getChannel(msg.channelID, msg.channelType));
        // Messages whose from_uid is the current user add no unread count; if the client_msg_no is
        // already stored, e.g. the same delivery twice, nothing is saved and no listener fires.
        saveAndUpdateConversationMsg(msg, !WKIMApplication.getInstance().getUid().equals(msg.fromUID));
    }

    /**
     * 服务器对发送的回执：成功则记下服务器分配的消息 id 与序号
     */
    public void onSendAck(JSONObject packet) {
        WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
        if (dbHelper == null) return;
        String clientMsgNo = packet.optString("client_msg_no");
        ContentValues values = new ContentValues();
        // Status 0 means success, and the row then gets the server's id and sequence; any other
        // status marks it failed and leaves id and sequence as they were.
        if (packet.optInt("status") == 0) {
            values.put("message_id", packet.optString("message_id"));
            values.put("message_seq", packet.optLong("message_seq"));
            values.put("status", WKMsg.STATUS_SUCCESS);
        } else {
            values.put("status", WKMsg.STATUS_FAIL);
        }
        // An unknown client_msg_no updates no row, the lookup below finds nothing, and no listener
        // fires.
        dbHelper.getDb().update("message", values, "client_msg_no=?", new String[]{clientMsgNo});
        WKMsg msg = getWithClientMsgNO(clientMsgNo);
        if (msg != null) refresh(msg);
    }

    /**
     * Writes whatever status is given, without checking it against the WKMsg constants.
     */
    public void updateStatus(String clientMsgNo, int status) {
        WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
        if (dbHelper == null) return;
        ContentValues values = new ContentValues();
        values.put("status", status);
        dbHelper.getDb().update("message", values, "client_msg_no=?", new String[]{clientMsgNo});
        WKMsg msg = getWithClientMsgNO(clientMsgNo);
        if (msg != null) refresh(msg);
    }

    private String encode(WKMessageContent content) {
        // A null from encodeMsg becomes an empty object, so stored content holds at least the
        // type, e.g. {"type":1}.
        JSONObject json = content.encodeMsg();
        if (json == null) json = new JSONObject();
        try {
            // type is written last and overwrites any type key encodeMsg set; a JSONException is
            // logged and the JSON is returned as it stands.
            json.put("type", content.type);
        } catch (JSONException e) {
            WKLoggerUtils.getInstance().e(TAG, "消息正文编码失败: " + e);
        }
        return json.toString();
    }

    private void refresh(WKMsg msg) {
        // Each listener gets the same WKMsg object on the main thread, after the current call has
        // returned.
        mainHandler.post(() -> {
            for (IRefreshMsg listener : refreshMsgListeners.values()) listener.onRefresh(msg);
        });
    }
}
