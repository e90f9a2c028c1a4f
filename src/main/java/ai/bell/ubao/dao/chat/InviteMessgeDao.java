/*
 * Reads and writes invitation messages in the chat table, fetching the shared writable database
 * from the DemoDBManager singleton on each call. The status enum is stored as its ordinal, or NULL
 * when absent, and isread is compared with 0 for unread; each read turns the columns back into
 * model fields. Every public method is synchronized on this dao instance.
 */
package ai.bell.ubao.dao.chat;

import ai.bell.ubao.model.InviteMessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组邀请与申请消息
 */
public class InviteMessgeDao {

    private final Context context;

    public InviteMessgeDao(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DemoDBManager.getInstance().getWritableDatabase(context);
    }

    /**
     * 保存消息，返回消息 id
     */
    public synchronized Integer saveMessage(InviteMessage message) {
        ContentValues values = new ContentValues();
        values.put("username", message.getFrom());
        values.put("groupid", message.getGroupId());
        values.put("groupname", message.getGroupName());
        values.put("reason", message.getReason());
        values.put("time", message.getTime());
        values.put("status", message.getStatus() == null ? null : message.getStatus().ordinal());
        values.put("groupinviter", message.getGroupInviter());
        values.put("isread", message.getIsRead());
        // insert returns the new row id, or -1 when the insert fails; that value is written into
        // the message as well as returned.
        int id = (int) db().insert(DemoDBManager.TABLE_NAME, null, values);
        message.setId(id);
        return id;
    }

    /**
     * 删除同一群组、同一邀请人的旧消息
     */
    public synchronized void deleteMessage(String groupId, String groupInviter) {
        // A null argument becomes the text "null" through String.valueOf, so it matches only rows
        // holding that text, not NULL columns.
        db().delete(DemoDBManager.TABLE_NAME, "groupid = ? AND groupinviter = ?",
                new String[]{String.valueOf(groupId), String.valueOf(groupInviter)});
    }

    /**
     * 更新消息（如 "status" 为状态的 ordinal）
     */
    public synchronized void updateMessage(int id, ContentValues values) {
        // Keys in values must be the table's column names; rows with another id are left as they
        // are, and an unknown id changes nothing.
        db().update(DemoDBManager.TABLE_NAME, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 未读消息数
     */
    public synchronized int getUnreadMessagesCount() {
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + DemoDBManager.TABLE_NAME + " WHERE isread = ?",
                new String[]{"0"});
        try {
            // COUNT(*) yields one row, so the fallback 0 covers only an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 全部消息：先未读，后已读，各自新的在前
     */
    public synchronized List<InviteMessage> getMessagesList() {
        List<InviteMessage> messages = new ArrayList<>();
        // The trailing id DESC breaks ties between messages with the same time, putting the later
        // insert first.
        Cursor cursor = db().query(DemoDBManager.TABLE_NAME, null, null, null, null, null, "isread ASC, time DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                InviteMessage message = new InviteMessage();
                message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                message.setFrom(cursor.getString(cursor.getColumnIndex("username")));
                message.setGroupId(cursor.getString(cursor.getColumnIndex("groupid")));
                message.setGroupName(cursor.getString(cursor.getColumnIndex("groupname")));
                message.setReason(cursor.getString(cursor.getColumnIndex("reason")));
                message.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                // A NULL status leaves the model's status null; a stored number indexes the enum's
                // values, so 2 gives BEAGREED.
                if (!cursor.isNull(cursor.getColumnIndex("status"))) {
                    message.setStatus(InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex("status"))]);
                }
                message.setGroupInviter(cursor.getString(cursor.getColumnIndex("groupinviter")));
                message.setIsRead(cursor.getInt(cursor.getColumnIndex("isread")));
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * 全部标为已读
     */
    public synchronized void markAllMessagesRead() {
        ContentValues values = new ContentValues();
        values.put("isread", 1);
        // Only rows still at 0 are touched.
        db().update(DemoDBManager.TABLE_NAME, values, "isread = ?", new String[]{"0"});
    }
}
