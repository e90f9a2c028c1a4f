/*
 * Checks an OTA server for a newer app version, offers it in a dialog, downloads it with a
 * progress dialog, and opens the package installer once the file is complete. update() must be
 * called first: it stores the context, creates the main-looper handler and the UniOTAManager with
 * its listener, then requests the version check. onResult fills mTaskInfo and posts updateDialog.
 * Choosing update starts the download and registers a network listener, which replaces the
 * progress dialog with a retry popup when the network is lost. Progress events drive the progress
 * dialog, and download-end events call installed().
 */
package ai.bell.ubao.util;

import ai.bell.ubao.R;
import ai.bell.ubao.application.KarApplication;
import ai.bell.ubao.application.KarApplication.OnNetWorkChangeListener;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unisound.uniotaserver.client.DownLoadTaskInfo;
import com.unisound.uniotaserver.client.UniOTAError;
import com.unisound.uniotaserver.client.UniOTAEvent;
import com.unisound.uniotaserver.client.UniOTAEvent.Event;
import com.unisound.uniotaserver.client.UniOTAManager;
import com.unisound.uniotaserver.client.UniOTAManagerListener;
import com.unisound.uniotaserver.client.UniOTAResult;
import com.unisound.uniotaserver.client.VersionInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAgentUtils {
	
	String TAG = "UpdateAgentUtils";
	
	private static UpdateAgentUtils updateAgent;
	
	private UniOTAManager mManager;
	/**
	 * The download built from the last successful version check; it is null after a check that
	 * found no update, which disables both the update and the retry actions.
	 */
	private DownLoadTaskInfo mTaskInfo;
	private VersionInfo mVersionInfo;
	private Handler handler;
	/**
	 * The context from the last update() call, used by every dialog and by installed(); the popup
	 * code casts it to Activity.
	 */
	private Context mContext;
	Dialog dialog;
	ProgressDialog mypDialog;
	PopupWindow wifi_dialog;

	private static final String URL_OTA = "https://ota-server.example:9566/upgrade/check";
	private final int NOT_UPDATE = 1;
	private final int HAS_UPDATE = 2;
	/**
	 * The message code the handler reacts to; arg1 carries the downloaded bytes and arg2 the total
	 * bytes.
	 */
	private final int DOWNLOAD_PROGRESS = 3;

	public static synchronized UpdateAgentUtils getInstance() {
		if (updateAgent == null) {
			updateAgent = new UpdateAgentUtils();
		}
		return updateAgent;
	}

	/**
	 * Each call builds a new handler, version info and manager and keeps the given context for
	 * everything that follows.
	 */
	public void update(Context context) {
		this.mContext = context;
		
		handler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case DOWNLOAD_PROGRESS:
						int progress = msg.arg1;
						// Stored so the retry popup can reopen the progress dialog at the last
						// reported position.
						down_progress = progress;
						int max = msg.arg2;
						if (mypDialog != null) {
							Log.i(TAG + "setDownloadProgress", "progress:" + progress + "----max:" + max);
							// Once progress reaches max the dialog closes: 5000 of 5000 dismisses
							// it, while 2500 of 5000 sets max 5000 and fills the bar halfway.
							if (progress >= max) {
								mypDialog.dismiss();
							} else {
								mypDialog.setMax(max);
								mypDialog.setProgress(progress);
							}
						}
						break;
	
					default:
						break;
				}
				
				
			}
			
		};
		
		mVersionInfo = new VersionInfo();
		
		// 设置Appkey
		mVersionInfo.setAppkey("YOUR_APP_KEY");
		
		// 设置当前版本号 
		mVersionInfo.setVersionInfo(Utils.getVersion(context)+"");
		// 设置版本号检测地址
		mVersionInfo.setVersionCheckUrl(URL_OTA);
		// initUpdateListener creates the manager that checkVersion runs on, so it has to come
		// before the check.
		initUpdateListener();
		if (mManager != null)
			mManager.checkVersion(mVersionInfo);
	}
	
	/**
	 * Dismisses a dialog that is still showing, then builds a new one; isHasUpdate picks between
	 * the update prompt with release notes and the no-update prompt.
	 */
	private void updateDialog(boolean isHasUpdate,String messages){
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			} catch (Exception e) {

			}
		}
		
		dialog = new Dialog(mContext, R.style.dialog);
		View view = View.inflate(mContext, R.layout.dialog_update_app, null);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		Button ok = (Button) view.findViewById(R.id.ok);
		Button cancel = (Button) view.findViewById(R.id.cancel);
		TextView dialog_promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
		TextView dialog_promote2 = (TextView) view.findViewById(R.id.dialog_promote2);

		ok.setText("确定");
		cancel.setText("取消");

		if (isHasUpdate) {
			dialog_promote1.setText("有新的更新版本，确定更新吗？");
			ok.setText("更新");
			dialog_promote2.setVisibility(View.VISIBLE);
			dialog_promote2.setText(messages);
		} else {
			dialog_promote1.setText("没有新的更新版本?");
		}

		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button label tells the two modes apart: only the 更新 label, set in the update
				// branch, starts a download, otherwise the click just closes the dialog.
				if (ok.getText().toString().equals("更新")) {
					if (mManager != null && mTaskInfo != null) {
						// Registering before the download starts means a lost connection during
						// the download brings up the retry popup.
						KarApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
						mManager.startDownloadTask(mTaskInfo);
						// A fresh download resets the bar to zero with the file size as max; the
						// size is cast to int for the dialog.
						down_progress = 0;
						downloadProgressDialog(down_progress, (int) mTaskInfo.getFileSize());
					}
				}
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Only NETWORK_NONE is acted on, by closing the progress dialog and showing the retry popup;
	 * every other status is only logged.
	 */
	OnNetWorkChangeListener onNetWorkChangeListener = new OnNetWorkChangeListener() {
		
		@Override
		public void onNetWorkStatusChange(int status) {
			Log.i(TAG, "OnNetWorkChangeListener:status:" + status);
			if(status == KarApplication.NETWORK_NONE){
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();
					mypDialog = null;
				}
				showWIFIUnableDialog();
			}
		}
	};
	
	/**
	 * A full-screen popup shown after the network is lost; its button restarts the stored download
	 * only when Utils.isNetworkAvailable reports a connection, and otherwise shows a toast.
	 */
	private void showWIFIUnableDialog() {
		if (wifi_dialog != null && wifi_dialog.isShowing()) {
			wifi_dialog.dismiss();
			wifi_dialog = null;
		}
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_wifi_unable,null);
		wifi_dialog = new PopupWindow(view);
		
		Button btn_set = (Button) view.findViewById(R.id.btn_set);
		btn_set.setText(mContext.getResources().getText(R.string.sure));
		btn_set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (Utils.isNetworkAvailable(mContext)) {
					wifi_dialog.dismiss();
					if (mManager != null && mTaskInfo != null) {
						mManager.startDownloadTask(mTaskInfo);
						// Reopens the progress dialog at down_progress, the last reported byte
						// count, instead of zero.
						downloadProgressDialog(down_progress, (int) mTaskInfo.getFileSize());
					}
				} else {
					Toaster.showShortToast(mContext, R.string.network_unable);
				}
			}
		});
		
		TextView text_back = (TextView) view.findViewById(R.id.text_back);
		text_back.setVisibility(View.GONE);
		
		// Consuming every touch keeps the screen behind the popup from receiving it.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});

		wifi_dialog.setWidth(LayoutParams.MATCH_PARENT);
		wifi_dialog.setHeight(LayoutParams.MATCH_PARENT);
		wifi_dialog.setTouchable(true);
		wifi_dialog.setFocusable(true);
		wifi_dialog.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		wifi_dialog.setBackgroundDrawable(dw);
		wifi_dialog.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Closes the retry popup and any showing progress dialog first, so only the new progress
	 * dialog remains on screen.
	 */
	private void downloadProgressDialog(int progress, int max) {
		if (wifi_dialog != null && wifi_dialog.isShowing()) {
			wifi_dialog.dismiss();
			wifi_dialog = null;
		}
		
		if (mypDialog != null && mypDialog.isShowing()) {
			mypDialog.dismiss();
			mypDialog = null;
		}

		mypDialog = new ProgressDialog(mContext);
		// 设置进度条风格，风格为长形
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置ProgressDialog 标题
		mypDialog.setTitle("下载");
		// 设置ProgressDialog提示信息
		mypDialog.setMessage("正在下载");
		// 设置ProgressDialog 标题图标
		mypDialog.setIcon(R.drawable.icon_add);
		mypDialog.setProgress(progress);
		mypDialog.setMax(max);
		// 停止 stops the task and removes the network listener, so no retry popup appears
		// afterwards.
		mypDialog.setButton(DialogInterface.BUTTON_POSITIVE, "停止", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mManager.stopDownloadTask(mTaskInfo);
				KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
				if (mypDialog != null) 
					mypDialog.dismiss();
			}
		});
		mypDialog.setIndeterminate(false);
		// Back cancels the dialog, and the cancel listener below only removes the network
		// listener.
		mypDialog.setCancelable(true);
		mypDialog.setCanceledOnTouchOutside(false);
		mypDialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
			}
		});
		// 显示
		mypDialog.show();
	}
	
	/**
	 * The last reported downloaded byte count; it is reset to zero when a new download is chosen
	 * and overwritten by every progress message.
	 */
	private int down_progress = 0;

	/**
	 * Creates the OTA manager and its listener; dialog work from results is posted through the
	 * handler, which runs on the main looper.
	 */
	private void initUpdateListener() {
		mManager = new UniOTAManager();

		mManager.setListener(new UniOTAManagerListener() {
			
			@Override
			public void onEvent(Event type, UniOTAEvent event) {
				Log.e(TAG + "1", "Event type = " + event.toJsonString());
				if (type == Event.DOWNLOAD_PROGRESS) {
					Message message = handler.obtainMessage();
					message.what = DOWNLOAD_PROGRESS;
					message.arg1 = (int) event.getDownloadFileSize();
					message.arg2 = (int) event.getFileSize();
					// handleMessage is called directly rather than sent, so the progress update
					// runs on the thread that delivered the event.
					handler.handleMessage(message);
				}else if (type == Event.ALREADY_DOWNLOAD){
					installed();
				}else if (type == Event.END_DOWNLOAD){
					installed();
				}
			}

			@Override
			public void onError(UniOTAError error) {
				// Errors are only logged; no dialog is shown for them.
				Log.e(TAG + "2", error.toJsonString());
			}

			@Override
			public void onResult(UniOTAResult result) {
				if (result.getVersionInfoResult() != null) {
					// 版本号检测后返回结果，重要参数downloadurl
					final String releaseNote;
					try {
						JSONObject jsonResult = new JSONObject(result.getVersionInfoResult().toJsonString());
						int returnCode = jsonResult.getInt("returncode");

						// returncode 1 means an update exists and carries downloadurl, filesize,
						// md5, releasenote and version; any other code clears mTaskInfo and shows
						// the no-update prompt.
						if (returnCode == 1) {
							String downloadUrl = jsonResult.getString("downloadurl"); // 下载地址
							int fileSize = jsonResult.getInt("filesize"); 	// 文件大小
							String md5 = jsonResult.getString("md5"); 		// 文件校验码
							releaseNote = jsonResult.getString("releasenote"); // 升级描述
							String version = jsonResult.getString("version");
							
							mTaskInfo = new DownLoadTaskInfo();
							mTaskInfo.setFileDownloadUrl(downloadUrl);
							// The file is saved in the app's external files directory as version +
							// "-KAR.apk", so version 2.1 gives 2.1-KAR.apk, and installed()
							// rebuilds the same path.
							mTaskInfo.setSaveFilePath(mContext.getExternalFilesDir(null).getAbsolutePath());
							// 保存下载后的文件名
							mTaskInfo.setSavefileName(version + "-KAR.apk");
							mTaskInfo.setFileSize(fileSize);
							mTaskInfo.setMd5(md5);
							Log.i(TAG, "size:"+fileSize);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									// Checked again on the main thread because a later check can
									// set mTaskInfo to null before this post runs.
									if (mTaskInfo != null) {
										updateDialog(true, releaseNote);
									}
								}
							});
						} else {
							mTaskInfo = null;
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									updateDialog(false, "");
								}
							});
						}
					} catch (JSONException e) {
						// A malformed result is printed and no dialog appears.
						e.printStackTrace();
					}
					Log.e(TAG + "3", result.getVersionInfoResult().toJsonString());
				}
				if (result.getTaskInfoResult() != null) {
					Log.e(TAG + "4", result.getTaskInfoResult().toJsonString());
				}
			}
		});
	}
	
	/**
	 * Removes the network listener, then opens the installer only if the saved file exists and its
	 * length equals the expected size; for a filesize of 10485760, a 10485760-byte file is opened
	 * and a shorter partial one is left alone.
	 */
	private void installed() {
		KarApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
		if (mTaskInfo != null) {
			String filePath = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + mTaskInfo.getSavefileName();
			File file = new File(filePath);
			if(file.exists() && file.length() == mTaskInfo.getFileSize()){
				Intent intent=new Intent();
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        mContext.startActivity(intent);
			}
		}
	}

}
