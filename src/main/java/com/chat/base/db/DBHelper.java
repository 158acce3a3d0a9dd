package com.chat.base.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户的应用数据库（Nostr 会话密钥、违禁词）。
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private final String uid;

    public DBHelper(Context context, String uid) {
        super(context, "wk_" + uid + ".db", null, VERSION);
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE nostr_keys(channel_id TEXT, channel_type INTEGER, pri_key TEXT, pub_key TEXT,"
                + " updated_at INTEGER, PRIMARY KEY(channel_id, channel_type))");
        db.execSQL("CREATE TABLE prohibit_words(id INTEGER PRIMARY KEY, content TEXT, is_deleted INTEGER,"
                + " version INTEGER, created_at TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long insertOrReplace(String table, ContentValues values) {
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor select(String table, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, null, selection, selectionArgs, null, null, orderBy);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
