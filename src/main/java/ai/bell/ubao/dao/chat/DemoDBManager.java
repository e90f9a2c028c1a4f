/*
 * Keeps one process-wide holder of the chat database helper. The helper is created on the first
 * getWritableDatabase call and dropped by closeDB, after which the next call opens the database
 * again; getInstance is synchronized on the class, and the other two methods on the singleton, so
 * they don't interleave.
 */
package ai.bell.ubao.dao.chat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天本地数据库（邀请消息表）
 */
public class DemoDBManager {

    static final String TABLE_NAME = "new_friends_msgs";

    private static DemoDBManager instance;

    private DbOpenHelper dbHelper;

    private DemoDBManager() {
    }

    public static synchronized DemoDBManager getInstance() {
        if (instance == null) {
            instance = new DemoDBManager();
        }
        return instance;
    }

    synchronized SQLiteDatabase getWritableDatabase(Context context) {
        if (dbHelper == null) {
            // The application context is kept rather than the caller's, so the helper outlives any
            // single screen.
            dbHelper = new DbOpenHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    public synchronized void closeDB() {
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private static class DbOpenHelper extends SQLiteOpenHelper {

        DbOpenHelper(Context context) {
            // onCreate runs only when chat.db does not yet exist; with version 1 and an empty
            // onUpgrade, a database made earlier keeps the columns it was created with.
            super(context, "chat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "username TEXT, "
                    + "groupid TEXT, "
                    + "groupname TEXT, "
                    + "reason TEXT, "
                    + "status INTEGER, "
                    + "time INTEGER, "
                    + "groupinviter TEXT, "
                    + "isread INTEGER);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
