/*
 * Shows the people and devices of one Hyphenate chat group, and lets the user leave or delete it.
 * onCreate checks the groupId extra and the locally cached group. initView then sets the header
 * and exit button and calls updateGroupInfo, which refetches the group from the server on a worker
 * thread and passes an owner-plus-members account string to getUserInfo. getUserInfo sends one
 * device query and batched member-info requests, all answered by okCallBack, which routes on the
 * request tag and fills the two sections of groupMemberInfo that the adapter displays. The exit,
 * management and QR dialogs start further activities or group calls, and a 1001 result from device
 * management triggers a fresh load.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.adapter.GroupMemberAdapter;
import ai.bell.ubao.model.BaseResponseBean;
import ai.bell.ubao.model.GroupDeviceInfoBean;
import ai.bell.ubao.model.GroupMemberInfo;
import ai.bell.ubao.model.QRCodeInfo;
import ai.bell.ubao.model.UserInfo;
import ai.bell.ubao.model.UserInfoBean;
import ai.bell.ubao.ui.BaseActivity;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.QRCodeUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.UserInfoUtils;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements the click listener itself, so the back button, edit icon and exit button share one
 * onClick switch on the view id.
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request tags: each one labels an HTTP call and picks the branch in okCallBack.onResponse;
     * QUERY_DEVICE and GETUSERINFO are also used in onDestroy to cancel pending calls of that
     * kind.
     */
    private final String QUERY_DEVICE = "query_device";
    private final String GETUSERINFO = "get_user_info";
    private final String DELETEGROUP = "delete_group";
    /**
     * Recreated by every updateGroupInfo call around the same groupMemberInfo list, so the
     * callbacks change that list in place and then only call notifyDataSetChanged.
     */
    private GroupMemberAdapter adapter;
    /**
     * Starts as the locally cached group and is replaced by the server copy on the worker thread
     * in updateGroupInfo; its owner decides between delete and leave behaviour throughout the
     * class.
     */
    private EMGroup group;
    private String groupId;
    private ListView lv_member;
    /**
     * Holds two sections once updateGroupInfo has run: index 0 holds people with the owner first,
     * and index 1 holds devices; each section ends in empty GroupMemberInfo placeholder entries.
     */
    private List<List<GroupMemberInfo>> groupMemberInfo = new ArrayList<>();
    /**
     * UDIDs of the devices listed in section 1, in display order; passed to ManagerDeviceActivity
     * as the device_list extra.
     */
    private List<String> device_list = new ArrayList<>();
    /**
     * Kept as a field so the click handlers built in managePopup can dismiss the dialog.
     */
    AlertDialog mManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.em_activity_group_detail, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        groupId = getIntent().getStringExtra("groupId");
        // A missing or empty groupId, or a group the local Hyphenate cache doesn't have, closes
        // the screen before initView, so the rest of the class relies on groupId and group being
        // set.
        if (groupId == null || groupId.equals("")) {
            finish();
        } else {
            group = EMClient.getInstance().groupManager().getGroup(groupId);
            if (group == null) {
                finish();
            } else {
                initView();
            }
        }
    }

    private void initView() {
        TextView text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getText(R.string.group_member));

        lv_member = (ListView) findViewById(R.id.lv_member);

        ImageView img_right = (ImageView) findViewById(R.id.img_right);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.icon_edit);

        img_right.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        Button btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);
        // Owners get the delete label and other users the exit label; showExitDialog and exitGroup
        // repeat the same owner test to choose the dialog title and the action.
        if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
            btn_exit.setText(getString(R.string.group_delete));
        } else {
            btn_exit.setText(getString(R.string.group_exit));
        }
        updateGroupInfo();
    }


    private void updateGroupInfo() {
        // Resets the list to two empty sections before new responses arrive, so a refresh after
        // device management starts from scratch instead of appending to the old entries.
        groupMemberInfo.clear();
        groupMemberInfo.add(new ArrayList<GroupMemberInfo>());
        groupMemberInfo.add(new ArrayList<GroupMemberInfo>());
        adapter = new GroupMemberAdapter(this, groupMemberInfo);
        lv_member.setAdapter(adapter);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network call, hence the worker thread; on HyphenateException the
                    // assignment is skipped and group keeps its previous value.
                    group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                // Builds a comma-separated account string with the owner first; for example, owner
                // o with members a and b gives "o,a,b".
                String karAccount = group.getOwner();
                if (group.getMemberCount() > 0) {
                    for (String item : group.getMembers()) {
                        karAccount = karAccount + "," + item;
                    }
                }
                getUserInfo(karAccount);
            }
        }).start();

    }

    private void getUserInfo(String karAccount) {
        // The device query is sent once per load, however many member batches follow.
        HttpUtils.queryDevice(this, QUERY_DEVICE, groupId, okCallBack);

        if (karAccount != null) {
            String[] karAccount_list = karAccount.split(",");
            if (karAccount_list == null || karAccount_list.length <= 0) {
                return;
            }
            // user info is requested in batches of at most 100 accounts
            int count = (karAccount_list.length + 99) / 100;
            // Worked example: 250 accounts give count = (250 + 99) / 100 = 3, and the inner loop
            // takes indexes 0–99, 100–199 and 200–249, with the last batch stopping at the array
            // length.
            for (int i = 0; i < count; i++) {
                String karAccount_info = "";
                for (int j = 0; j < 100 && (i * 100 + j < karAccount_list.length); j++) {
                    karAccount_info += karAccount_list[i * 100 + j] + ",";
                }
                // Drops the trailing comma. Every batch i below count starts at i * 100, which is
                // less than the array length, so each batch holds at least one account and the
                // string is not empty here.
                karAccount_info = karAccount_info.substring(0, karAccount_info.length() - 1);
                // Each batch gets its own GETUSERINFO response, so okCallBack may run several
                // times for one load.
                HttpUtils.searchUserInfo(this, GETUSERINFO, karAccount_info, okCallBack);
            }
        }
    }


    /**
     * Shared callback for all three request kinds. onBefore, onAfter and onError do nothing, so a
     * failed request leaves the current entries and placeholders as they are.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {

        }

        @Override
        public void onResponse(Object response, Object tag) {
            // Dispatches on the tag string given when the request was sent.
            if (tag.toString().equals(QUERY_DEVICE)) {
                GroupDeviceInfoBean groupDeviceInfoBean = JsonParseUtil.json2Object(response.toString(), GroupDeviceInfoBean.class);
                if (groupDeviceInfoBean != null && groupDeviceInfoBean.getResult() != null) {
                    GroupDeviceInfoBean.Group group = null;
                    device_list.clear();
                    // The response may carry several groups; only the first one whose id matches
                    // this screen's groupId is used.
                    for (GroupDeviceInfoBean.Group groupItem : groupDeviceInfoBean.getResult()) {
                        if (groupItem.getGroupId().equals(groupId)) {
                            group = groupItem;
                            break;
                        }
                    }
                    if (group != null) {
                        for (GroupDeviceInfoBean.Group.GroupInfo groupInfo : group.getDevices()) {
                            GroupMemberInfo groupMemberInfoItem = new GroupMemberInfo();
                            groupMemberInfoItem.setAvatarURL(groupInfo.getIcon());
                            String device_nick_name = groupInfo.getNickname();
                            // Falls back to the device label plus the last four UDID characters
                            // when the nickname is empty or just repeats the UDID; for example, a
                            // UDID ending in 7F3A is shown as the label followed by 7F3A.
                            if (TextUtils.isEmpty(device_nick_name)||groupInfo.getNickname().equals(groupInfo.getUdid())) {
                                device_nick_name = getString(R.string.device) + groupInfo.getUdid().substring(groupInfo.getUdid().length() - 4);
                            }
                            groupMemberInfoItem.setNickName(device_nick_name);
                            device_list.add(groupInfo.getUdid());
                            groupMemberInfo.get(1).add(groupMemberInfoItem);
                        }
                    }
                    // trailing empty entries are placeholder cells for the device section
                    if (groupMemberInfo.get(1).size() == 0) {
                        // No devices leave one placeholder; one or more devices get two, so three
                        // devices make the section five entries long.
                        groupMemberInfo.get(1).add(new GroupMemberInfo());
                    } else {
                        groupMemberInfo.get(1).add(new GroupMemberInfo());
                        groupMemberInfo.get(1).add(new GroupMemberInfo());
                    }

                    if (adapter == null) {
                        adapter = new GroupMemberAdapter(GroupDetailActivity.this, groupMemberInfo);
                        lv_member.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An unparsable device response, or one without a result, still gets one
                    // placeholder, so the section has one entry.
                    groupMemberInfo.get(1).add(new GroupMemberInfo());
                    if (adapter == null) {
                        adapter = new GroupMemberAdapter(GroupDetailActivity.this, groupMemberInfo);
                        lv_member.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

            } else if (tag.toString().equals(GETUSERINFO)) {
                UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
                if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
                    // Removes the trailing placeholder left by the previous batch (the first batch
                    // finds none to remove), so after all batches a single placeholder ends the
                    // section.
                    if (groupMemberInfo.get(0).size() > 0) {
                        groupMemberInfo.get(0).remove(groupMemberInfo.get(0).size() - 1);
                    }

                    for (UserInfo userInfoItem : userInfoBean.getUserInfo()) {
                        GroupMemberInfo groupMemberInfoItem = new GroupMemberInfo();
                        groupMemberInfoItem.setAvatarURL(userInfoItem.getAvatarURL());
                        groupMemberInfoItem.setNickName(userInfoItem.getNickName());
                        // The owner's entry goes to index 0 whichever response carries it; other
                        // members are appended in response order.
                        if (group.getOwner().equals(userInfoItem.getKarAccount())) {
                            groupMemberInfo.get(0).add(0, groupMemberInfoItem);
                        } else {
                            groupMemberInfo.get(0).add(groupMemberInfoItem);
                        }
                    }
                    // Re-adds the single trailing placeholder after this batch's members.
                    groupMemberInfo.get(0).add(new GroupMemberInfo());

                    if (adapter == null) {
                        adapter = new GroupMemberAdapter(GroupDetailActivity.this, groupMemberInfo);
                        lv_member.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // Shows a short toast saying the member info could not be fetched; entries
                    // from earlier batches stay in place.
                    Toaster.showShortToast(GroupDetailActivity.this, "获取成员信息失败");
                }

            } else if (tag.toString().equals(DELETEGROUP)) {
                BaseResponseBean bean = JsonParseUtil.json2Object(response.toString(), BaseResponseBean.class);
            }
        }
    };

    @Override
    protected void receivedMsg(String message) {
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending device-query and member-info requests by tag when the screen is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(QUERY_DEVICE);
        OkHttpUtils.getInstance().cancelTag(GETUSERINFO);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit:
                showExitDialog();
                break;
            case R.id.btn_back:
                finish();
                leftToRight();
                break;
            case R.id.img_right:
                Intent intent = new Intent(this, GroupInfoActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                rightToLeft();
                break;
            default:
                break;
        }
    }

    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wifi_unable, null);
        // A full-screen PopupWindow with a transparent background serves as the confirm dialog:
        // btn_set performs the exit and text_back cancels.
        final PopupWindow dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.exit_dialog_sure);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-owner announces leaving, sending "<nickname> left the group" to the
                // group before exitGroup runs; an owner deletes the group without a message.
                if (!EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                    sendTextMessage(UserInfoUtils.getUserInfo(GroupDetailActivity.this).getNickName() + "退出了群组", group);
                }
                exitGroup();
                dialog.dismiss();
            }
        });
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
            tv_title.setText(R.string.delete_dialog_title);
        } else {
            tv_title.setText(R.string.exit_dialog_title);
        }
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.exit_dialog_cancel);
        text_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {//在dialog外点击的时候消失
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        // Match-parent size, focus and outside-touch settings make the window cover the activity
        // and receive touches; the root view's touch listener dismisses it on any touch the
        // buttons don't handle.
        dialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        dialog.setBackgroundDrawable(dw);
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }


    private void exitGroup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread because the Hyphenate destroy and leave calls block; an
                // exception is only printed, and the screen still finishes.
                if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                    try {
                        EMClient.getInstance().groupManager().destroyGroup(groupId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    // Result code 1001 is set whether or not the destroy call succeeded.
                    setResult(1001);
                    finish();
                    // The server-side group deletion is requested after the screen has finished;
                    // a member who leaves keeps the group on the server for the others.
                    HttpUtils.deleteGroup(GroupDetailActivity.this, DELETEGROUP, groupId, okCallBack);
                } else {
                    try {
                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                    setResult(1001);
                    finish();
                }
            }
        }).start();
    }


    protected void sendTextMessage(final String content, EMGroup mEMGroup) {
        // Creates a text message addressed to the group id and attaches the nickName and type
        // attributes to it; the GroupChat chat type sends it to the group rather than to a single
        // user.
        EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup
                .getGroupId());
        message.setAttribute("nickName", "");
        message.setAttribute("type", "cmd_cg");
        if (message != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

    private void managePopup() {
        // The dialog is shown before its window gets new content because AlertDialog installs its
        // own layout when shown; setting the content afterward replaces that layout with
        // em_group_manage, placed at the top of the screen.
        mManage = new AlertDialog.Builder(this).create();
        mManage.show();
        Window window = mManage.getWindow();
        window.setGravity(Gravity.TOP);
        window.setContentView(R.layout.em_group_manage);

        Button btn_complete = (Button) window.findViewById(R.id.btn_complete);
        btn_complete.setText(R.string.complete);
        btn_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mManage.dismiss();
            }
        });

        // Tapping the ll_view area or the Complete button both just close the dialog.
        window.findViewById(R.id.ll_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mManage.dismiss();
            }
        });


        RelativeLayout rl_invite = (RelativeLayout) window.findViewById(R.id.rl_invite);
        rl_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailActivity.this, InviteActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
                rightToLeft();
                mManage.dismiss();
            }
        });
        // Add and remove open ManagerDeviceActivity with type 0 and type 1, both under request
        // code 1000, so onActivityResult can refresh the list on return.
        RelativeLayout rl_add = (RelativeLayout) window.findViewById(R.id.rl_add);
        rl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailActivity.this, ManagerDeviceActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("type", 0);
                // The cast holds because device_list is created as an ArrayList and never
                // reassigned.
                intent.putStringArrayListExtra("device_list", (ArrayList<String>) device_list);
                startActivityForResult(intent, 1000);
                rightToLeft();
                mManage.dismiss();
            }
        });
        RelativeLayout rl_remove = (RelativeLayout) window.findViewById(R.id.rl_remove);
        rl_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailActivity.this, ManagerDeviceActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("type", 1);
                intent.putStringArrayListExtra("device_list", (ArrayList<String>) device_list);
                startActivityForResult(intent, 1000);
                rightToLeft();
                mManage.dismiss();
            }
        });
    }

    /**
     * inviteMember, addDevice and removeDevice start the same screens as the managePopup entries,
     * without going through the dialog.
     */
    public void inviteMember() {
        Intent intent = new Intent(this, InviteActivity.class);
        intent.putExtra("groupId", groupId);
        startActivity(intent);
        rightToLeft();
    }

    public void addDevice() {
        Intent intent = new Intent(this, ManagerDeviceActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("type", 0);
        intent.putStringArrayListExtra("device_list", (ArrayList<String>) device_list);
        startActivityForResult(intent, 1000);
        rightToLeft();
    }

    public void removeDevice() {
        Intent intent = new Intent(this, ManagerDeviceActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("type", 1);
        intent.putStringArrayListExtra("device_list", (ArrayList<String>) device_list);
        startActivityForResult(intent, 1000);
        rightToLeft();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a device-management return (request 1000) with result 1001 reloads; any other
        // result leaves the list as it is.
        if (requestCode == 1000 && resultCode == 1001) {
            updateGroupInfo();
        }
    }

    /**
     * Shows the group's QR code in a full-screen transparent popup that any touch on its root view
     * dismisses.
     */
    public void showQRDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_qr_code, null);
        final PopupWindow qr_dialog = new PopupWindow(view);
        TextView tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
        tv_group_name.setText(group.getGroupName());
        final ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The QR payload is QRCodeInfo serialised to JSON: version 1.0.0, data type
                // groupInfo, and data holding the group name and groupId.
                QRCodeInfo qRCodeInfo = new QRCodeInfo();
                qRCodeInfo.setVersion("1.0.0");
                qRCodeInfo.setDataType("groupInfo");
                QRCodeInfo.QRCodeData qrCodeData = new QRCodeInfo.QRCodeData();
                qrCodeData.setContent(group.getGroupName());
                qrCodeData.setGroupId(groupId);
                qRCodeInfo.setData(qrCodeData);
                // Encoding runs on the worker thread, and the 200 by 200 bitmap is posted to the
                // UI thread; a null result leaves the image view unchanged.
                final Bitmap bitmap = QRCodeUtil.createQRImage(JsonParseUtil.object2Json(qRCodeInfo), 200, 200, null);
                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            iv_qr.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
        view.setOnTouchListener(new View.OnTouchListener() {//在dialog外点击的时候消失
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                qr_dialog.dismiss();
                return true;
            }
        });
        qr_dialog.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        qr_dialog.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        qr_dialog.setTouchable(true);
        qr_dialog.setFocusable(true);
        qr_dialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        qr_dialog.setBackgroundDrawable(dw);
        qr_dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
