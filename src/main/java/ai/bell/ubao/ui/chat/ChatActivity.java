/*
 * Shows one conversation, whose id comes from the "userId" extra, inside a ChatFragment, and
 * builds a two-slot member list in the background. updateGroupInfo resets the slots and fetches
 * the group on a worker thread. It joins the owner and member ids with commas, and getUserInfo
 * then sends one device query plus account lookups in batches of at most 100. okCallBack routes
 * every response by its tag string. Slot 0 fills with people, owner first, and slot 1 fills with
 * devices. onNewIntent keeps a single chat screen by restarting it when a different conversation
 * id arrives.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.model.GroupDeviceInfoBean;
import ai.bell.ubao.model.GroupMemberInfo;
import ai.bell.ubao.model.UserInfo;
import ai.bell.ubao.model.UserInfoBean;
import ai.bell.ubao.ui.HomeActivity;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.StatusBarUtil;
import ai.bell.ubao.util.Toaster;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EasyUtils;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 聊天页面
 * 
 */
public class ChatActivity extends BaseChatActivity {
	/**
	 * Static handle to the live chat screen; it is set in onCreate and cleared in that screen's
	 * onDestroy, so it is null whenever no chat screen exists.
	 */
	public static ChatActivity activityInstance = null;
	private EaseChatFragment chatFragment;
	String toChatUsername;

	private EMGroup group;
	/**
	 * After updateGroupInfo runs, the outer list holds exactly two inner lists: index 0 for people
	 * and index 1 for devices. The callback indexes both slots directly, so updateGroupInfo must
	 * run before any response arrives.
	 */
	private List<List<GroupMemberInfo>> groupMemberInfo = new ArrayList<>();
	//查询是否添加了智能设备
	private final String QUERY_DEVICE = "query_device";
	//获取人员头像
	private final String GETUSERINFO = "get_user_info";
	/** Set by onCreate, whose fetch the first onResume then leaves to run alone. */
	private boolean justCreated;

	/**
	 * onBefore, onAfter and onError are empty, so a failed request leaves its slot as
	 * updateGroupInfo left it.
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
			if (tag.toString().equals(QUERY_DEVICE)) {
				GroupDeviceInfoBean groupDeviceInfoBean = JsonParseUtil.json2Object(response.toString(), GroupDeviceInfoBean.class);

				if (groupDeviceInfoBean != null && groupDeviceInfoBean.getResult() != null) {
					GroupDeviceInfoBean.Group group = null;
					// The first result whose group id equals the open conversation id is used, and
					// any later matches are ignored.
					for (GroupDeviceInfoBean.Group groupItem : groupDeviceInfoBean.getResult()) {
						if (groupItem.getGroupId().equals(toChatUsername)) {
							group = groupItem;
							break;
						}
					}

					if (group != null) {
						for (GroupDeviceInfoBean.Group.GroupInfo groupInfo : group.getDevices()) {
							GroupMemberInfo groupMemberInfoItem = new GroupMemberInfo();

							groupMemberInfoItem.setAvatarURL(groupInfo.getIcon());
							String device_nick_name = groupInfo.getNickname();
							// An empty nickname, or one equal to the udid, is replaced by the
							// device label plus the udid's last four characters, so udid
							// "ABCD1234" shows as the label followed by "1234".
							if (TextUtils.isEmpty(device_nick_name) || groupInfo.getNickname().equals(groupInfo.getUdid())) {
								device_nick_name = getString(R.string.device) + groupInfo.getUdid().substring(groupInfo.getUdid().length() - 4);
							}
							groupMemberInfoItem.setNickName(device_nick_name);
							groupMemberInfo.get(1).add(groupMemberInfoItem);
						}
					}

					if (groupMemberInfo.get(1).size() == 0) {
						//空设备
						groupMemberInfo.get(1).add(new GroupMemberInfo());
					} else {
						//添加、退出按钮
						groupMemberInfo.get(1).add(new GroupMemberInfo());
						groupMemberInfo.get(1).add(new GroupMemberInfo());
					}
				} else {
					// An unparsable body or a missing result still gets the single blank entry,
					// the same as a group with no devices.
					groupMemberInfo.get(1).add(new GroupMemberInfo());
				}
			} else if (tag.toString().equals(GETUSERINFO)) {
				UserInfoBean userInfoBean = JsonParseUtil.json2Object(response.toString(), UserInfoBean.class);
				if (userInfoBean != null && userInfoBean.getUserInfo() != null && userInfoBean.getUserInfo().size() > 0) {
					// Each batch of up to 100 accounts gets its own response, and each response
					// ends with one blank entry. For 150 accounts, the first response leaves 100
					// people plus a blank entry. The second removes that blank, adds 50 people,
					// and appends a new blank, so only one blank stays at the end.
					if (groupMemberInfo.get(0).size() > 0) {
						groupMemberInfo.get(0).remove(groupMemberInfo.get(0).size() - 1);
					}
					for (UserInfo userInfoItem : userInfoBean.getUserInfo()) {
						GroupMemberInfo groupMemberInfoItem = new GroupMemberInfo();
						groupMemberInfoItem.setAvatarURL(userInfoItem.getAvatarURL());
						groupMemberInfoItem.setNickName(userInfoItem.getNickName());
						if (group.getOwner().equals(userInfoItem.getKarAccount())) {
							//群组中的群主，早第一位
							groupMemberInfo.get(0).add(0, groupMemberInfoItem);
						} else {
							groupMemberInfo.get(0).add(groupMemberInfoItem);
						}
					}
					groupMemberInfo.get(0).add(new GroupMemberInfo());
				} else {
					// On failure only a toast is shown, and slot 0 keeps its earlier entries.
					Toaster.showShortToast(ChatActivity.this, "获取成员信息失败");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_chat);

		// The value StatusBarUtil returns picks the background: 0 gives black, and any other value
		// gives the header colour.
		int result = StatusBarUtil.StatusBarLightMode(this);
		RelativeLayout ll_parent = (RelativeLayout) findViewById(R.id.ll_home_parent);
		if (result == 0) {
			ll_parent.setBackgroundColor(getResources().getColor(R.color.color_black));
		} else {
			ll_parent.setBackgroundColor(getResources().getColor(R.color.color_header));
		}

		activityInstance = this;
		// 聊天人或群id
		toChatUsername = getIntent().getExtras().getString("userId");
		// This starts the member and device fetch before the fragment is attached. The lists are
		// rebuilt again on every later onResume.
		updateGroupInfo();
		justCreated = true;
		chatFragment = new ChatFragment();
		// 传入参数
		chatFragment.setArguments(getIntent().getExtras());
		updateFragment(chatFragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!justCreated) {
			updateGroupInfo();
		}
		justCreated = false;
	}

	private void updateFragment(Fragment mFragment) {
		FragmentManager fragmentManager = getFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.container, mFragment);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		transaction.commit();


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handle is cleared only if it still points here. After onNewIntent finishes this
		// screen and starts a new one, the new screen's handle is kept.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// 点击notification bar进入聊天页面，保证只有一个聊天页面
		String username = intent.getStringExtra("userId");
		// For the same conversation id, the intent is passed to the base class. For a different
		// id, this screen finishes and a new one starts with that intent.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment handles back first. If EasyUtils reports this as the only activity,
		// HomeActivity is started so that back does not leave the app.
		chatFragment.onBackPressed();
		if (EasyUtils.isSingleActivity(this)) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	private void updateGroupInfo() {
		groupMemberInfo.clear();
		groupMemberInfo.add(new ArrayList<GroupMemberInfo>());
		groupMemberInfo.add(new ArrayList<GroupMemberInfo>());
		new Thread(new Runnable() {
			public void run() {
				try {
					// The server call runs on this worker thread. On a HyphenateException the
					// group field keeps its earlier value, which is null on the first run, and the
					// null check below then skips every lookup.
					group = EMClient.getInstance().groupManager().getGroupFromServer(toChatUsername);
				} catch (HyphenateException e) {
					e.printStackTrace();
				}

				if (group != null) {
					String karAccount = group.getOwner();
					if (group.getMemberCount() > 0) {
						// Builds the id list with the owner first, so owner "o" with members "a"
						// and "b" gives "o,a,b".
						for (String item : group.getMembers()) {
							karAccount = karAccount + "," + item;
						}
					}
					getUserInfo(karAccount);
				}
			}
		}).start();
	}

	private void getUserInfo(String karAccount) {
		HttpUtils.queryDevice(this, QUERY_DEVICE, toChatUsername, okCallBack);
		if (karAccount != null) {
			String[] karAccount_list = karAccount.split(",");
			if (karAccount_list != null && karAccount_list.length > 0) {
				// 每次最多查询100个账号
				int count = (karAccount_list.length + 99) / 100;
				for (int i = 0; i < count; i++) {
					String karAccount_info = "";
					for (int j = 0; j < 100; j++) {
						if (i * 100 + j < karAccount_list.length) {
							karAccount_info = karAccount_info + karAccount_list[i * 100 + j] + ",";
						} else break;
					}
					// Removes the trailing comma added after the batch's last id.
					karAccount_info = karAccount_info.substring(0, karAccount_info.length() - 1);

					HttpUtils.searchUserInfo(this, GETUSERINFO, karAccount_info, okCallBack);
				}
			}
		}
	}
}
