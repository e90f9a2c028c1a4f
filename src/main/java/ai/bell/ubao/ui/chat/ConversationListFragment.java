/*
 * Extends the EaseUI conversation list with a network error banner and a title-bar button that
 * opens the group management popup. It reads the unread invite count from InviteMessgeDao before
 * the base setup and before each resume. A tap on a row at a position below
 * conversationList.size() opens that conversation, and a tap on any later row opens a group from
 * grouplist in ChatActivity. A long press deletes a conversation, with or without its messages.
 * The dialog helpers accept an invitation or an application on a worker thread, announce the join
 * to the group, and post UI updates back with runOnUiThread.
 */
package ai.bell.ubao.ui.chat;

import ai.bell.ubao.R;
import ai.bell.ubao.dao.chat.InviteMessgeDao;
import ai.bell.ubao.ui.HomeActivity;
import ai.bell.ubao.view.PopupWindowGroupManage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.NetUtils;
import ai.bell.ubao.model.UserInfo;
import ai.bell.ubao.util.UserInfoUtils;

/**
 * 会话列表页面
 * 
 */
public class ConversationListFragment extends EaseConversationListFragment {
	/**
	 * Bound in initView, which must run before onConnectionDisconnected writes to it.
	 */
	private TextView errorText;

	@Override
	protected void initView() 
	{
		super.initView();
		// The error row is added to the base class's errorItemContainer, and its text view is kept
		// for the disconnect messages.
		View errorView = (LinearLayout) View.inflate(getActivity(), R.layout.em_chat_neterror_item, null);
		errorItemContainer.addView(errorView);
		errorText = (TextView) errorView.findViewById(R.id.tv_connect_errormsg);
	}

	/**
	 * Reloads the base class's unRead field from InviteMessgeDao, as setUpView and onResume also
	 * do.
	 */
	public void setUnread() {
		InviteMessgeDao dao = new InviteMessgeDao(getActivity());

		unRead =  dao.getUnreadMessagesCount();
	}

	@Override
	protected void setUpView() {
		titleBar.setTitle(getString(R.string.chat_list));
		titleBar.setLeftLayoutVisibility(View.GONE);
		titleBar.setLeftEnabled(false);
		titleBar.setRightImageResource(R.drawable.group_manage_add);
		titleBar.setRightImageVisibility(View.VISIBLE);
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// The popup receives the activity and this click listener, and it opens centred
				// horizontally on the clicked view.
				PopupWindowGroupManage popupWindowGroupManage = new PopupWindowGroupManage(
						getActivity(), this);
				popupWindowGroupManage.setFocusable(true);

				popupWindowGroupManage.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, 0);
				popupWindowGroupManage.update();
			}
		});

		// unRead is assigned here because super.setUpView runs only at the end of this method,
		// after the listeners are in place.
		InviteMessgeDao dao = new InviteMessgeDao(getActivity());

		unRead =  dao.getUnreadMessagesCount();

		registerForContextMenu(conversationListView);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 会话列表
				if (position < conversationList.size()) {
					// Rows below conversationList.size() are conversations. A conversation whose
					// id is the current user only shows a toast.
					EMConversation conversation = (EMConversation) conversationListView.getItem(position);
					final String username = conversation.getUserName();
					if (username.equals(EMClient.getInstance().getCurrentUser()))
						Toast.makeText(getActivity(), R.string.Cant_chat_with_yourself, Toast.LENGTH_SHORT).show();
					else {
						if (conversation.isGroup()) {
							// it's group chat
							Intent intent = new Intent(getActivity(), ChatActivity.class);
							if (conversation.isGroup()) {
								// A ChatRoom conversation passes chatType 3 to ChatActivity, and
								// any other group conversation passes 2.
								if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
									// it's chat room
									intent.putExtra("chatType", 3);
								} else {
									intent.putExtra("chatType", 2);
								}

							}
							intent.putExtra("userId", username);
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							// A one-to-one conversation opens NewFriendsMsgActivity, and the
							// intent carries no extras.
							Intent intent = new Intent(getActivity(), NewFriendsMsgActivity.class);

							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				} else {
					// 群组列表
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("chatType", 2);
					// Group rows follow the conversations, so the position is offset by
					// conversationList.size(). With 3 conversations, position 4 maps to grouplist
					// index 1.
					intent.putExtra("userId", ((EMGroup) grouplist.get(position - conversationList.size())).getGroupId());
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				}
			}
		});
		super.setUpView();
	}

	@Override
	protected void onConnectionDisconnected() {
		super.onConnectionDisconnected();
		// When a network is present, the banner reports that the chat server cannot be reached.
		// Otherwise it reports the current network state.
		if (NetUtils.hasNetwork(getActivity())) {
			errorText.setText(R.string.can_not_connect_chat_server_connection);
		} else {
			errorText.setText(R.string.the_current_network);
		}
	}

	@Override
	public void onResume() {
		// The count is refreshed before super.onResume, so the base class's resume work sees the
		// new value.
		InviteMessgeDao dao = new InviteMessgeDao(getActivity());

		unRead =  dao.getUnreadMessagesCount();
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		getActivity().getMenuInflater().inflate(R.menu.em_delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// delete_message sets the flag to true, and every other item leaves it false. The flag is
		// passed to deleteConversation to choose whether the stored messages are deleted too.
		boolean deleteMessage = false;
		if (item.getItemId() == R.id.delete_message) {
			deleteMessage = true;
		} else if (item.getItemId() == R.id.delete_conversation) {
			deleteMessage = false;
		}
		//清空一个会话的信息
		int pos = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		// Only conversation rows can be deleted. A long press on a group row does nothing, yet
		// still returns true.
		if (pos < conversationList.size()) {
			EMConversation tobeDeleteCons = (EMConversation) conversationListView.getItem(pos);
			if (tobeDeleteCons != null) {
				// 删除@我的标记
				if (tobeDeleteCons.getType() == EMConversation.EMConversationType.GroupChat) {
					EaseAtMessageHelper.get().removeAtMeGroup(tobeDeleteCons.getUserName());
				}
				// A failed delete is only logged, and the list is refreshed in either case.
				try {
					// 删除此会话
					EMClient.getInstance().chatManager().deleteConversation(tobeDeleteCons.getUserName(), deleteMessage);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refresh();
			}
		}
		return true;
	}

	/**
	 * 提示框
	 *
	 */
	private void showDialog(final EMMessage lastMessage){

		final PopupWindow dialog;
		// A full-screen transparent PopupWindow stands in for a dialog, and a touch anywhere on
		// its backdrop dismisses it.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_wifi_unable, null);
		dialog = new PopupWindow(view);
		Button btn_set = (Button)view.findViewById(R.id.btn_set);
		btn_set.setText(R.string.invite_agree);
		btn_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptInvitation(lastMessage);
				try {
					// After an accept or a refuse, the "admin" conversation is deleted together
					// with its messages, and the list is refreshed.
					EMClient.getInstance().chatManager().deleteConversation("admin", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refresh();
				dialog.dismiss();
			}
		});
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		// A non-empty applyId marks the message as a join application, which acceptInvitation
		// handles with acceptApplication. Any other message is treated as an invitation.
		String applyId = lastMessage.getStringAttribute("applyId", "");
		if (applyId != null && !applyId.equals("")) {
			tv_title.setText(R.string.invite_apply);
		}else{
			tv_title.setText(R.string.invite_dispose);
		}
		TextView text_back = (TextView) view.findViewById(R.id.text_back);
		text_back.setText(R.string.invite_refuse);
		text_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseInvitation(lastMessage.getStringAttribute("groupId", ""));
				try {
					EMClient.getInstance().chatManager().deleteConversation("admin", true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				refresh();
				dialog.dismiss();
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dialog.dismiss();
				return true;
			}
		});
		dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.setTouchable(true);
		dialog.setFocusable(true);
		dialog.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		dialog.setBackgroundDrawable(dw);
		dialog.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER,0,0);
	}

	/**
	 * 同意被邀请进入群
	 */
	private void acceptInvitation(final EMMessage lastMessage) {
		// Shows a progress dialog and runs the server calls on a worker thread. Every outcome
		// dismisses the dialog on the UI thread.
		final ProgressDialog pd = new ProgressDialog(getActivity());
		String agreeingText = getActivity().getResources().getString(R.string.Are_agree_with);
		final String agreedText = getActivity().getResources().getString(R.string.Has_agreed_to);
		final String agreeFailedText = getActivity().getResources().getString(R.string.Agree_with_failure);
		pd.setMessage(agreeingText);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					String groupId = lastMessage.getStringAttribute("groupId", "");
					EMGroup group = null;
					try {
						// A failed group fetch leaves finalGroup null. No join is announced in
						// that case, and the invitation branch then only dismisses the dialog.
						group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
					} catch (HyphenateException e) {
						e.printStackTrace();
					}
					final EMGroup finalGroup = group;
					String applyId = lastMessage.getStringAttribute("applyId", "");
					if (applyId != null && !applyId.equals("")){
						try {
							String applyName = lastMessage.getStringAttribute("applyName","");
							// The application branch accepts, then announces "applyName" joining
							// if the group is known, and finally refreshes HomeActivity on the UI
							// thread.
							EMClient.getInstance().groupManager().acceptApplication(applyId, groupId);
							if (finalGroup != null) {
								sendTextMessage(applyName + "加入了群组", finalGroup);
							}
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									((HomeActivity)getActivity()).refreshUIWithMessage();
								}
							});

						} catch (HyphenateException e) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									// A HyphenateException from the application branch is shown as
									// the failure text followed by the exception message.
									Toast.makeText(getActivity(), agreeFailedText + e.getMessage(), Toast.LENGTH_LONG).show();
								}
							});
						}
					}else{
						// The server call runs here, off the UI thread; a failure goes to the catch
						// below, so no join is announced.
						if (finalGroup != null) {
							EMClient.getInstance().groupManager().acceptInvitation(groupId, "");
						}
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if (finalGroup == null){
									pd.dismiss();
								}else {
									UserInfo userInfo = UserInfoUtils.getUserInfo(getActivity());
									// The announced name falls back to "KAR User" when there is no
									// stored user info or its nickname is null.
									String name = "KAR User";
									if (userInfo != null) {
										if (userInfo.getNickName() == null){
											name = "KAR User";
										} else {
											name = userInfo.getNickName();
										}
									}
									sendTextMessage(name + "加入了群组", finalGroup);
									pd.dismiss();
									((HomeActivity)getActivity()).refreshUIWithMessage();
								}
							}
						});
					}
				} catch (Exception e) {
					// Any other exception in the worker, including one from acceptInvitation, ends
					// in the same failure toast.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							Toast.makeText(getActivity(), agreeFailedText + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();

	}

	/**
	 * 发送消息
	 */
	protected void  sendTextMessage(String content, EMGroup mEMGroup) {
		// The text is addressed to the group id, tagged with an empty nickName and type "cmd_ap",
		// and sent as a GroupChat message.
		EMMessage message = EMMessage.createTxtSendMessage(content, mEMGroup.getGroupId());
		message.setAttribute("nickName","");
		message.setAttribute("type", "cmd_ap");
		if (message != null)
		{
			message.setChatType(EMMessage.ChatType.GroupChat);
			EMClient.getInstance().chatManager().sendMessage(message);
		}

	}

	private void refuseInvitation(final String groupId) {
		// Runs only while attached to an activity. A worker thread then posts the progress
		// dialog's dismissal to the UI thread.
		if(getActivity() != null) {
			final ProgressDialog pd = new ProgressDialog(getActivity());
			String refusingText = getActivity().getResources().getString(R.string.Are_refuse_with);
			final String refusedText = getActivity().getResources().getString(R.string.Has_refused_to);
			final String refuseFailedText = getActivity().getResources().getString(R.string.Refuse_with_failure);
			pd.setMessage(refusingText);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			new Thread(new Runnable() {
				public void run() {
					try {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
							}
						});
					} catch (Exception e) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								Toast.makeText(getActivity(), refuseFailedText + e.getMessage(), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}
}
