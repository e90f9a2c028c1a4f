package ai.bell.ubao.dao.chat;

import ai.bell.ubao.model.InviteMessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
        int id = (int) db().insert(DemoDBManager.TABLE_NAME, null, values);
        message.setId(id);
        return id;
    }

    /**
     * 删除同一群组、同一邀请人的旧消息
     */
    public synchronized void deleteMessage(String groupId, String groupInviter) {
        db().delete(DemoDBManager.TABLE_NAME, "groupid = ? AND groupinviter = ?",
                new String[]{String.valueOf(groupId), String.valueOf(groupInviter)});
    }
}
