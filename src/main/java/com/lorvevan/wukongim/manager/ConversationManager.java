/*
 * Tracks one conversation row per channel that has had a message saved, holding its unread count;
 * the last message and its time are looked up through MsgManager when the list is built.
 * MsgManager calls updateWithMsg for each newly stored message. Every change ends in refresh,
 * which posts to the main thread and calls each listener with no details, so listeners re-read
 * through queryAll.
 */
package com.lorvevan.wukongim.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.lorvevan.wukongim.WKIM;
import com.lorvevan.wukongim.WKIMApplication;
import com.lorvevan.wukongim.db.WKDBHelper;
import com.lorvevan.wukongim.entity.WKConversationMsg;
import com.lorvevan.wukongim.entity.WKMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 最近会话：每个有消息的频道一条，记录未读数。
 */
public class ConversationManager {
    /**
     * Keyed by a caller-chosen string; adding under an existing key replaces that listener.
     */
    private final Map<String, IRefreshConversationMsg> refreshListeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface IRefreshConversationMsg {
        void onRefresh();
    }

    public void addOnRefreshMsgListener(String key, IRefreshConversationMsg listener) {
        refreshListeners.put(key, listener);
    }

    public void removeOnRefreshMsgListener(String key) {
        refreshListeners.remove(key);
    }

    /**
     * 全部会话，最后一条消息最新的在前
     */
    public List<WKConversationMsg> queryAll() {
        List<WKConversationMsg> list = new ArrayList<>();
        WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
        if (dbHelper == null) return list;
        // Each row costs one more query, through getLast, to fetch its latest message.
        try (Cursor cursor = dbHelper.getDb().rawQuery("SELECT channel_id, channel_type, unread_count FROM conversation", null)) {
            while (cursor.moveToNext()) {
                WKConversationMsg conversation = new WKConversationMsg();
                conversation.channelID = cursor.getString(0);
                conversation.channelType = (byte) cursor.getInt(1);
                conversation.unreadCount = cursor.getInt(2);
                conversation.wkMsg = WKIM.getInstance().getMsgManager().getLast(conversation.channelID, conversation.channelType);
                // A conversation whose messages were all deleted keeps timestamp 0 and so sorts
                // last.
                if (conversation.wkMsg != null) {
                    conversation.lastMsgTimestamp = conversation.wkMsg.timestamp;
                }
                list.add(conversation);
            }
        }
        // Newest first by last-message time in seconds; rows with equal times keep their query
        // order because List.sort is stable.
        list.sort((a, b) -> Long.compare(b.lastMsgTimestamp, a.lastMsgTimestamp));
        return list;
    }

    /**
     * 设置未读数，如进入聊天后清零
     */
    public void updateRedDot(String channelID, byte channelType, int count) {
        WKDBHelper dbHelper = WKIMApplication.getInstance().getDbHelper();
        if (dbHelper == null) return;
        // A channel with no conversation row is left unchanged, yet listeners are still notified.
        dbHelper.getDb().execSQL("UPDATE conversation SET unread_count=? WHERE channel_id=? AND channel_type=?",
                new Object[]{count, channelID, channelType});
        refresh();
    }

    void updateWithMsg(SQLiteDatabase db, WKMsg msg, boolean addRedDots) {
        // Creates the row with zero unread on a channel's first message and leaves an existing row
        // as it is, so the increment below always finds a row.
        db.execSQL("INSERT OR IGNORE INTO conversation(channel_id, channel_type, unread_count) VALUES(?,?,0)",
                new Object[]{msg.channelID, msg.channelType});
        if (addRedDots) {
            db.execSQL("UPDATE conversation SET unread_count=unread_count+1 WHERE channel_id=? AND channel_type=?",
                    new Object[]{msg.channelID, msg.channelType});
        }
        refresh();
    }

    void refresh() {
        // Posting to the main looper lets writes happen on any thread while listeners run on the
        // UI thread; values() is read when the post runs, so a listener removed before then is
        // skipped.
        mainHandler.post(() -> {
            for (IRefreshConversationMsg listener : refreshListeners.values()) listener.onRefresh();
        });
    }
}
