/*
 * Opens one SQLite file per user, named from the uid, e.g. uid u1 gives wk_im_u1.db, and creates
 * the message and conversation tables on first open. Messages get a local autoincrement client_seq
 * and a unique client_msg_no, while conversations are keyed by channel id and type together.
 */
package com.lorvevan.wukongim.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 当前用户的消息与会话数据库。
 */
public class WKDBHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;

    public WKDBHelper(Context context, String uid) {
        super(context, "wk_im_" + uid + ".db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // client_seq grows with each insert and serves as the local saving order; the UNIQUE
        // client_msg_no makes a second insert of the same message conflict.
        db.execSQL("CREATE TABLE message(client_seq INTEGER PRIMARY KEY AUTOINCREMENT, client_msg_no TEXT UNIQUE,"
                + " message_id TEXT, message_seq INTEGER, channel_id TEXT, channel_type INTEGER, from_uid TEXT,"
                + " type INTEGER, content TEXT, timestamp INTEGER, status INTEGER)");
        // Index on the channel pair used by the per-channel message lookups.
        db.execSQL("CREATE INDEX message_channel ON message(channel_id, channel_type)");
        db.execSQL("CREATE TABLE conversation(channel_id TEXT, channel_type INTEGER, last_client_msg_no TEXT,"
                + " last_msg_timestamp INTEGER, unread_count INTEGER, PRIMARY KEY(channel_id, channel_type))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDb() {
        return getWritableDatabase();
    }

    /**
     * Any failure to open the database reports false instead of throwing.
     */
    public boolean isDatabaseReady() {
        try {
            return getWritableDatabase().isOpen();
        } catch (Exception e) {
            return false;
        }
    }
}
