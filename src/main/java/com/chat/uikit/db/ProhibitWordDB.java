/*
 * Reads and writes the local prohibit_words table through the application's DBHelper. save stores
 * every row it is given, deleted ones included. getMaxVersion reads the highest stored version
 * over all rows, and getAll returns the rows still in force in version order. When no DBHelper is
 * available, each method does nothing and returns an empty list, zero or no result.
 */
package com.chat.uikit.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.chat.base.WKBaseApplication;
import com.chat.base.db.DBHelper;
import com.chat.uikit.enity.ProhibitWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 违禁词本地表
 */
public class ProhibitWordDB {
    private static final String TABLE_NAME = "prohibit_words";

    private ProhibitWordDB() {
    }

    private static class Holder {
        private static final ProhibitWordDB INSTANCE = new ProhibitWordDB();
    }

    public static ProhibitWordDB getInstance() {
        return Holder.INSTANCE;
    }

    public ArrayList<ProhibitWord> getAll() {
        ArrayList<ProhibitWord> list = new ArrayList<>();
        DBHelper dbHelper = WKBaseApplication.getInstance().getDbHelper();
        if (dbHelper == null) return list;
        // Only rows with is_deleted 0 are returned, oldest version first. try-with-resources
        // closes the cursor even if a column lookup throws.
        try (Cursor cursor = dbHelper.select(TABLE_NAME, "is_deleted=?", new String[]{"0"}, "version ASC")) {
            while (cursor.moveToNext()) {
                ProhibitWord word = new ProhibitWord();
                word.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                word.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                word.version = cursor.getLong(cursor.getColumnIndexOrThrow("version"));
                word.created_at = cursor.getString(cursor.getColumnIndexOrThrow("created_at"));
                list.add(word);
            }
        }
        return list;
    }

    public long getMaxVersion() {
        DBHelper dbHelper = WKBaseApplication.getInstance().getDbHelper();
        if (dbHelper == null) return 0;
        // There is no selection here, so deleted rows count too. The first row in descending order
        // holds the maximum, and an empty table yields 0.
        try (Cursor cursor = dbHelper.select(TABLE_NAME, null, null, "version DESC")) {
            return cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndexOrThrow("version")) : 0;
        }
    }

    /**
     * 合并服务器返回的变化（删除的也保留，记下其版本）
     */
    public void save(List<ProhibitWord> list) {
        DBHelper dbHelper = WKBaseApplication.getInstance().getDbHelper();
        if (dbHelper == null) return;
        for (ProhibitWord word : list) {
            ContentValues values = new ContentValues();
            values.put("id", word.id);
            values.put("content", word.content);
            values.put("is_deleted", word.is_deleted);
            values.put("version", word.version);
            values.put("created_at", word.created_at);
            dbHelper.insertOrReplace(TABLE_NAME, values);
        }
    }
}
