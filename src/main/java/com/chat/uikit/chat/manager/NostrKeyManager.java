package com.chat.uikit.chat.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.chat.base.WKBaseApplication;
import com.chat.base.db.DBHelper;

/**
 * Nostr 密钥管理器
 *
 * 负责 Channel 密钥对的持久化存储、读取和删除。
 * 密钥存储在 DBHelper 的 nostr_keys 表中。
 *
 * 使用方式：
 * NostrKeyManager.getInstance().saveKey(channelId, channelType, priKeyHex, pubKeyHex);
 * String[] key = NostrKeyManager.getInstance().getKey(channelId, channelType);
 * // key[0] = priKeyHex, key[1] = pubKeyHex
 */
public class NostrKeyManager {

    /**
     * The holder class is initialised once, on the first getInstance call, so only one instance is
     * ever made.
     */
    private static class Holder {
        static final NostrKeyManager INSTANCE = new NostrKeyManager();
    }

    public static NostrKeyManager getInstance() {
        return Holder.INSTANCE;
    }

    private static final String TABLE_NAME = "nostr_keys";

    private NostrKeyManager() {
    }

    /**
     * 保存 Channel 密钥对（INSERT OR REPLACE）
     *
     * @param channelId   Channel ID
     * @param channelType Channel 类型
     * @param priKeyHex   私钥
     * @param pubKeyHex   公钥
     */
    public void saveKey(String channelId, int channelType, String priKeyHex, String pubKeyHex) {
        DBHelper dbHelper = WKBaseApplication.getInstance().getDbHelper();
        // While the DB helper is absent, every method here does nothing or returns null.
        if (dbHelper == null) return;

        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("channel_type", channelType);
        values.put("pri_key", priKeyHex);
        values.put("pub_key", pubKeyHex);
        // Stored in seconds, e.g. 1234567 ms becomes 1234.
        values.put("updated_at", System.currentTimeMillis() / 1000);

        dbHelper.insertOrReplace(TABLE_NAME, values);
    }

    /**
     * 获取 Channel 密钥对
     *
     * @param channelId   Channel ID
     * @param channelType Channel 类型
     * @return String[]{priKeyHex, pubKeyHex}，如果未找到返回 null
     */
    public String[] getKey(String channelId, int channelType) {
        DBHelper dbHelper = WKBaseApplication.getInstance().getDbHelper();
        if (dbHelper == null) return null;

        Cursor cursor = null;
        try {
            // channelType is written as an int but matched here, and in deleteKey, by its string
            // form.
            cursor = dbHelper.select(
                    TABLE_NAME,
                    "channel_id=? AND channel_type=?",
                    new String[]{channelId, String.valueOf(channelType)},
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                String priKey = null;
                String pubKey = null;
                // Columns are looked up by name; a missing column leaves that half null instead of
                // throwing.
                int priIdx = cursor.getColumnIndex("pri_key");
                int pubIdx = cursor.getColumnIndex("pub_key");
                if (priIdx >= 0) priKey = cursor.getString(priIdx);
                if (pubIdx >= 0) pubKey = cursor.getString(pubIdx);
                // A row with both keys null counts as not found; a single null half is still
                // returned, so callers check each element.
                if (priKey != null || pubKey != null) {
                    return new String[]{priKey, pubKey};
                }
            }
        } catch (Exception e) {
            // 查询失败时返回 null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 删除 Channel 密钥对
     *
     * @param channelId   Channel ID
     * @param channelType Channel 类型
     */
    public void deleteKey(String channelId, int channelType) {
        DBHelper dbHelper = WKBaseApplication.getInstance().getDbHelper();
        if (dbHelper == null) return;

        dbHelper.delete(
                TABLE_NAME,
                "channel_id=? AND channel_type=?",
                new String[]{channelId, String.valueOf(channelType)}
        );
    }

    /**
     * 清空所有密钥
     */
    public void clearAll() {
        DBHelper dbHelper = WKBaseApplication.getInstance().getDbHelper();
        if (dbHelper == null) return;

        // A null where-clause deletes every row in the table.
        dbHelper.delete(TABLE_NAME, null, null);
    }
}
