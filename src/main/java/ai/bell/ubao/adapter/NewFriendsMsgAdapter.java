/*
 * Shows friend invitations, group join applications and group invitations as list rows, each with
 * an agree button whose look depends on the message's status. getView binds every row and places
 * an "unread" header above the first row and a "read" header at the start of the read rows, based
 * on the unRead count. A long press opens a delete popup that removes the message from the
 * database and from the adapter. Tapping agree runs acceptInvitation: the chat SDK call runs on a
 * worker thread, the new status is stored through the shared DAO, and the UI is updated on the
 * main thread. Because of that hop, the context passed in must be an Activity.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.dao.chat.InviteMessgeDao;
import ai.bell.ubao.model.InviteMessage;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.view.CircleImageView;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import ai.bell.ubao.model.UserInfo;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import ai.bell.ubao.util.UserInfoUtils;
import com.unisound.unikar.karlibrary.util.Utils;

import java.util.List;

/**
 * application adapter
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

    /**
     * Used for resources, inflation and system services, and cast to Activity in acceptInvitation
     * and refuseInvitation to reach runOnUiThread.
     */
    private Context context;
    /**
     * Used by both accept and refuse to save a message's new status after the SDK call succeeds.
     */
    private InviteMessgeDao messgeDao;
    /**
     * Count of leading items treated as unread. The header logic assumes the list holds the unread
     * messages first, followed by the read ones.
     */
    private int unRead=0;

    public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects,int unRead) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.unRead=unRead;
        messgeDao = new InviteMessgeDao(context);
    }

    /**
     * Reuses the recycled row and its cached ViewHolder when there is one. It then resets the
     * header, the button state, the texts, the avatar and the long-press listener for the current
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.em_row_invite_msg, null);
            holder.ll_body = (RelativeLayout) convertView.findViewById(R.id.ll_body);
            holder.avator = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.reason = (TextView) convertView.findViewById(R.id.message);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.agree = (Button) convertView.findViewById(R.id.agree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show the header of the position it held before, so the header
        // starts hidden and only the branches below show it.
        holder.tv_title.setVisibility(View.GONE);

        // Example with unRead=3: position 0 shows the "unread" header, position 3 shows the "read"
        // header, and every other row has none. With unRead=0 every message counts as read, so
        // only position 0 gets the "read" header.
        if (unRead==0){
            if (position==0){
                holder.tv_title.setText(R.string.had_read);
                holder.tv_title.setVisibility(View.VISIBLE);
            }else{
                holder.tv_title.setText("");
                holder.tv_title.setVisibility(View.GONE);
            }

        }else{
            if (position==0){
                holder.tv_title.setText(R.string.unread);
                holder.tv_title.setVisibility(View.VISIBLE);

            }else if (position==unRead){
                holder.tv_title.setText(R.string.had_read);
                holder.tv_title.setVisibility(View.VISIBLE);
            }else{
                holder.tv_title.setText("");
                holder.tv_title.setVisibility(View.GONE);
            }
        }
        // A null item skips all binding below, but its row still gets the long-press delete
        // listener.
        final InviteMessage msg = getItem(position);
        if (msg != null) {
            // Finished states (BEAGREED, AGREED, GROUPINVITATION_ACCEPTED) show a greyed, disabled
            // "agreed" button. REFUSED and GROUPINVITATION_DECLINED show a disabled "expired"
            // button. Only the three actionable states enable the button and attach the accept
            // handler.
            if(msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED){
                holder.agree.setText(R.string.had_agree);
                holder.agree.setEnabled(false);
                holder.agree.setBackgroundDrawable(null);
                holder.agree.setTextColor(context.getResources().getColor(R.color.color_text_gray));
            }else if(msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED || msg.getStatus() ==
                    InviteMessage.InviteMesageStatus.BEAPPLYED ||
                    msg.getStatus() == InviteMessage.InviteMesageStatus.GROUPINVITATION){
                holder.agree.setEnabled(true);
                holder.agree.setBackgroundResource(R.drawable.button_invite);
                holder.agree.setTextColor(context.getResources().getColor(R.color.color_white));
                holder.agree.setText(R.string.operate_agree);
                // Captured so the click handler updates the button of the row that was tapped.
                final ViewHolder finalHolder = holder;
                holder.agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        acceptInvitation(finalHolder.agree, msg);
                    }
                });
            } else if(msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED){
                holder.agree.setText(R.string.had_agree);
                holder.agree.setEnabled(false);
                holder.agree.setBackgroundDrawable(null);
                holder.agree.setTextColor(context.getResources().getColor(R.color.color_text_gray));
            }else if(msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED){
                holder.agree.setText(R.string.had_expired);
                holder.agree.setEnabled(false);
                holder.agree.setBackgroundDrawable(null);
                holder.agree.setTextColor(context.getResources().getColor(R.color.color_text_gray));
            }else if(msg.getStatus() == InviteMessage.InviteMesageStatus.GROUPINVITATION_ACCEPTED){
                holder.agree.setText(R.string.had_agree);
                holder.agree.setEnabled(false);
                holder.agree.setBackgroundDrawable(null);
                holder.agree.setTextColor(context.getResources().getColor(R.color.color_text_gray));
            }else if(msg.getStatus() == InviteMessage.InviteMesageStatus.GROUPINVITATION_DECLINED){
                holder.agree.setText(R.string.had_expired);
                holder.agree.setEnabled(false);
                holder.agree.setBackgroundDrawable(null);
                holder.agree.setTextColor(context.getResources().getColor(R.color.color_text_gray));
            }
            //Show reason
            String reason=msg.getReason();
            // When the app is set to the Taiwan language, the stored text is converted with s2t
            // before display. The same is done for the name below.
            if (SharedPreferencesUtils.isTWLanguage(context)){
                reason= Utils.s2t(reason);
            }
            holder.reason.setText(reason);
            {
                // The row title comes from the message's group name field, for every kind of
                // message.
                String name=msg.getGroupName();
                if (SharedPreferencesUtils.isTWLanguage(context)){
                    name= Utils.s2t(name);
                }
                holder.name.setText(name);
            }
            // Set user avatar
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(msg.getGroupInviter(), holder.avator, R.drawable.icon_chat_group_face1);


        }
        // Tints the row as feedback and opens the delete popup. Returning true consumes the long
        // press, so no regular click follows it.
        holder.ll_body.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.setBackgroundColor(context.getResources().getColor(R.color.color_home_line));
               showDeleteDialog(v,position);
                return true;
            }
        });
        return convertView;
    }
    // 长按删除
    private void showDeleteDialog(final View view, final int pos) {
        // Builds a focusable, wrap-content PopupWindow from dialog_delete and anchors it below the
        // pressed row. Its dismiss listener restores the row's white background whether the popup
        // closes by deleting or by touching.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //找到弹出窗口布局
        View mMenuView = inflater.inflate(R.layout.dialog_delete, null);
        // The anchor view passed here is replaced as content by setContentView further down.
        final PopupWindow delete_dialog = new PopupWindow(view);
        // A touch on the popup layout outside the delete text closes the popup without deleting.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                delete_dialog.dismiss();
                return true;

            }
        });
        TextView tv_delete = (TextView) mMenuView.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored record by group id and inviter first, then the in-memory
                // item, so the list and the database stay in step.
                new InviteMessgeDao(context).deleteMessage(
                        NewFriendsMsgAdapter.this.getItem(pos).getGroupId(),NewFriendsMsgAdapter.this.getItem(pos).getGroupInviter());
                // Keeps the unread section the right size. Example: with unRead=3, deleting
                // position 1 leaves unRead=2, so the "read" header moves to the new position 2.
                // Deleting position 3 or later leaves unRead unchanged.
                if (pos < unRead) {
                    unRead--;
                }
                NewFriendsMsgAdapter.this.remove(NewFriendsMsgAdapter.this.getItem(pos));
                notifyDataSetChanged();
                delete_dialog.dismiss();

            }
        });
        // Undoes the highlight set in the long-press handler, on every way the popup can close.
        delete_dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
               view.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            }
        });
        //设置弹出窗体的View
        delete_dialog.setContentView(mMenuView);
        //设置弹出窗体的宽
        delete_dialog.setWidth(RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的高
        delete_dialog.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        delete_dialog.setFocusable(true);
       ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        //设置弹出窗体的背景
        delete_dialog.setBackgroundDrawable(dw);
        delete_dialog.setFocusable(true);
        // The x offset centers a popup about 90dp wide under the row. Example: for a 1080px row
        // and a density where dip2px turns 90dp into 270px, the offset is 540 - 135 = 405px.
        delete_dialog.showAsDropDown(view,view.getWidth()/2- ai.bell.ubao.util.Utils.dip2px(context,90.0F)/2,0);
        delete_dialog.update();
    }
    /**
     * accept application invitation
     *
     * @param buttonAgree
     * @param msg
     */
    private void acceptInvitation(Button buttonAgree, final InviteMessage msg) {
        // The progress dialog ignores outside touches, so the user cannot act on the list again
        // while the worker thread runs. Both the success and failure paths dismiss it.
        final ProgressDialog pd = new ProgressDialog(context);
        final String progressText = context.getResources().getString(R.string.Are_agree_with);
        final String failureText = context.getResources().getString(R.string.Agree_with_failure);
        pd.setMessage(progressText);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The SDK calls and the database write run off the UI thread. Any exception in them goes
        // to the catch, which reports it on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) { // accept invite
                        EMClient.getInstance().contactManager().acceptInvitation(msg.getFrom());
                    } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {// accept application to join group
                        EMClient.getInstance().groupManager().acceptApplication(msg.getFrom(), msg.getGroupId());
                    } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.GROUPINVITATION) {
                        EMClient.getInstance().groupManager().acceptInvitation(msg.getGroupId(), msg.getFrom());
                    }
                    // Keeps the status from before it is overwritten, because the nickname choice
                    // on the UI thread depends on whether this was a group application.
                    final InviteMessage.InviteMesageStatus status = msg.getStatus();
                    msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                    // update database
                    ContentValues values = new ContentValues();
                    // The status is stored as the enum's ordinal, so reordering the constants of
                    // InviteMesageStatus would change what stored rows mean.
                    values.put("status", msg.getStatus().ordinal());
                    messgeDao.updateMessage(msg.getId(), values);

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            EMGroup group = EMClient.getInstance().groupManager().getGroup(msg.getGroupId());
                            UserInfo userInfo = UserInfoUtils.getUserInfo(context);
                            // For an approved group application the announcement uses the
                            // message's group name. Otherwise it uses the current user's nickname,
                            // falling back to the default when there is no user info or no
                            // nickname.
                            String nickName = "KAR User";
                            if (status == InviteMessage.InviteMesageStatus.BEAPPLYED) {
                                nickName =  msg.getGroupName();
                            } else {
                                if (userInfo != null) {
                                    if (userInfo.getNickName() == null) {
                                        nickName = "KAR User";
                                    } else {
                                        nickName = userInfo.getNickName();
                                    }
                                }
                            }

                            // Announces the join to the group. mEMGroup must be non-null because
                            // sendTextMessage dereferences it; a contact invitation has no group.
                            if (group != null) {
                                sendTextMessage(nickName + "加入了群组", group);
                            }

                            pd.dismiss();
                            // Sets the tapped button to the same disabled "agreed" look that
                            // getView gives finished messages.
                            buttonAgree.setText(R.string.had_agree);
                            buttonAgree.setBackgroundDrawable(null);
                            buttonAgree.setEnabled(false);
                            buttonAgree.setTextColor(context.getResources().getColor(R.color.color_text_gray));
                            // The row may have been recycled for another message meanwhile; a
                            // rebind shows every row by its own status again.
                            notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(context, failureText + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds a text message addressed to the group id and tags it with an empty nickName and the
     * type "cmd_ap". It marks the message as a group chat and hands it to the chat manager to
     * send.
     */
    protected void sendTextMessage(String content, EMGroup mEMGroup) {       //发送的群聊消息
        //create a message
        EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
        message.setAttribute("nickName", "");
        message.setAttribute("type", "cmd_ap");

        if (message != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    /**
     * reject application invitation
     *
     * @param buttonRefuse
     * @param msg
     */
    private void refuseInvitation(final Button buttonAgree, final Button buttonRefuse, final InviteMessage msg) {
        final ProgressDialog pd = new ProgressDialog(context);
        final String progressText = context.getResources().getString(R.string.Are_refuse_with);
        final String refusedText = context.getResources().getString(R.string.Has_refused_to);
        final String failureText = context.getResources().getString(R.string.Refuse_with_failure);
        pd.setMessage(progressText);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) { // refuse invite
                        EMClient.getInstance().contactManager().declineInvitation(msg.getFrom());
                    } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) { // reject application
                        EMClient.getInstance().groupManager().declineApplication(msg.getFrom(), msg.getGroupId(), "");
                    } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.GROUPINVITATION) {
                        EMClient.getInstance().groupManager().declineInvitation(msg.getGroupId(), msg.getFrom(), "");
                    }
                    // The status is set to REFUSED even when the status matched none of the
                    // branches above, in which case no SDK call was made.
                    msg.setStatus(InviteMessage.InviteMesageStatus.REFUSED);

                    // update database
                    ContentValues values = new ContentValues();
                    values.put("status", msg.getStatus().ordinal());
                    messgeDao.updateMessage(msg.getId(), values);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            buttonRefuse.setText(refusedText);
                            buttonRefuse.setBackgroundDrawable(null);
                            buttonRefuse.setEnabled(false);
                            buttonAgree.setVisibility(View.INVISIBLE);
                            buttonAgree.setTextColor(context.getResources().getColor(R.color.color_text_gray));
                        }
                    });
                } catch (Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(context, failureText + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        RelativeLayout ll_body;
        CircleImageView avator;
        TextView name;
        TextView reason;
        Button agree;
        TextView tv_title;
    }
}
