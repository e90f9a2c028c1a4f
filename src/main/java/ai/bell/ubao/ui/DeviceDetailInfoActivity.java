/*
 * Shows one device's detail page. It reads the device id, app key, name and avatar URL from the
 * launching Intent, fills the labels, and requests the device status, which okCallBack routes by
 * tag into the battery, app version and firmware version views. The user can rename the device
 * through a full-screen popup, or change the cover from the camera or gallery. A cover image goes
 * through the system crop into a fixed file, is rewritten under a per-account folder, and is then
 * uploaded. Each request carries one of three tag strings that both route responses and let
 * onDestroy cancel them, and a successful change makes leaving the page return RESULT_OK.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.BindBean;
import ai.bell.ubao.model.DeviceBasicInfoBean;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.PopupWindowUtils;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.util.UserInfoUtils;
import ai.bell.ubao.util.Utils;
import ai.bell.ubao.view.CircleImageView;
import ai.bell.ubao.view.PopupWindowFromBottom;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.model.DeviceUniqueInfo;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 设备信息页
 */

public class DeviceDetailInfoActivity extends BaseActivity {
    /**
     * Chooser popup offering camera and gallery. It is built once in initView and reused, and
     * updateAvatar rebinds its two buttons on every open.
     */
    private PopupWindowFromBottom mAvatarPopupWindow;
    private Context mContext;
    /**
     * Target file of the crop step: initView wraps it in imageUri, crop passes it as EXTRA_OUTPUT,
     * and the PHOTO_REQUEST_CUT branch decodes it back.
     */
    private static final String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory() + "/temp.jpg";//temp file
    /**
     * Camera capture file. It gets a timestamped name when the camera is launched, is read when
     * the camera result returns, and is deleted after cropping.
     */
    private File tempFile;
    private Uri imageUri;
    private CircleImageView img_user_avatar;
    private String udid;
    private String dAppkey;
    private String user_avatar;
    private String user_name;

    private TextView tv_battery;
    private ImageView iv_battery;
    private TextView tv_device_tag;
    private TextView edit_device_nick_name;
    private TextView tv_product_tag;
    private TextView tv_firmware_version;
    private TextView tv_app_version;

    /**
     * Name the user last confirmed. The edit dialog compares against it, updateInfo sends it, and
     * a successful rename response copies it into the label.
     */
    private String nick_name;//当前设备昵称
    private PopupWindow dialog;

    /**
     * Request tags: okCallBack branches on them, and onDestroy cancels all three so no late
     * callback reaches the views after the page is gone.
     */
    private final String DEVICEINFO = "device_info";
    private final String UPDATEUSERAVATAR = "update_user_avatar";
    private final String EDITDEVICE = "edit_device";

    /* 请求识别码 */
    private final int PHOTO_REQUEST_GALLERY = 0;// 从相册中选择
    /**
     * Request codes for startActivityForResult, matched in onActivityResult. The camera code is
     * also reused as the permission request code for both permission prompts.
     */
    private final int PHOTO_REQUEST_CAREMA = 1;// 从相机中选择
    private final int PHOTO_REQUEST_CUT = 2;// 结果
    private final int SET_TTS = 3;
    /**
     * Set after a successful cover upload or rename; both back paths then set RESULT_OK. Reset to
     * false in initView.
     */
    private boolean isUpdateCover = false;

    /**
     * The page layout is inflated into rl_body, a container this class does not inflate itself.
     * initView must run before updateDeviceInfo, because the latter writes into views the former
     * looks up. The status request uses a one-element list and leaves an empty udid or app key
     * unset.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        View contentView = getLayoutInflater().inflate(R.layout.activity_device_detail_info, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        udid = getIntent().getStringExtra("udid");
        dAppkey = getIntent().getStringExtra("dAppkey");
        user_avatar = getIntent().getStringExtra("user_avatar");
        user_name = getIntent().getStringExtra("user_name");

        initView();
        updateDeviceInfo();

        /*
         *   请求设备状态信息
         */

        List<DeviceUniqueInfo> deviceUniqueInfos = new ArrayList<>();
        DeviceUniqueInfo deviceUniqueInfo = new DeviceUniqueInfo();
        if (!TextUtils.isEmpty(dAppkey)) {
            deviceUniqueInfo.setdAppkey(dAppkey);
        }
        if (!TextUtils.isEmpty(udid)) {
            deviceUniqueInfo.setUdid(udid);
        }
        deviceUniqueInfos.add(deviceUniqueInfo);

        getDeviceStatus(deviceUniqueInfos);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(DEVICEINFO);
        OkHttpUtils.getInstance().cancelTag(UPDATEUSERAVATAR);
        OkHttpUtils.getInstance().cancelTag(EDITDEVICE);
    }

    /**
     * Messages passed to receivedMsg are ignored on this page.
     */
    @Override
    protected void receivedMsg(String msg) {
    }

// ********************************************************
// *	系统默认调用
// ********************************************************

    LinearLayout btn_back;
    TextView text_title;


    /**
     * One listener serves the back, cover and name rows, dispatched by view id. The back case
     * mirrors onKeyDown, so both exits report RESULT_OK after a change.
     */
    View.OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
                case R.id.btn_back:
                    if (isUpdateCover) {
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    leftToRight();
                    break;
                case R.id.rl_modify_cover://修改封面图片
                    updateAvatar();
                    hideKeyboard();
                    break;
                case R.id.ll_name://编辑名称
                    showEditNicknameDialog();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds imageUri before any crop can run, since both crop and the crop result depend on it.
     * The app key and device id labels are filled only when those extras were present.
     */
    private void initView() {
        imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));
        mAvatarPopupWindow = new PopupWindowFromBottom(this, this);
        isUpdateCover = false;

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        findViewById(R.id.rl_modify_cover).setOnClickListener(clickListener);
        findViewById(R.id.ll_name).setOnClickListener(clickListener);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(R.string.device_detail_info_title);

        img_user_avatar = (CircleImageView) findViewById(R.id.img_user_avatar);
        iv_battery = (ImageView) findViewById(R.id.iv_battery);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        edit_device_nick_name = (TextView) findViewById(R.id.edit_device_nick_name);
        tv_product_tag = (TextView) findViewById(R.id.tv_product_tag);//产品号
        if (dAppkey != null) {
            tv_product_tag.setText(dAppkey);
        }
        tv_device_tag = (TextView) findViewById(R.id.tv_device_tag);//设备号
        if (udid != null) {
            tv_device_tag.setText(udid);
        }
        tv_firmware_version = (TextView) findViewById(R.id.tv_firmware_version);
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
    }

    /**
     * The label falls back to udid when the name extra is null or empty; for example, name "" and
     * udid "A1" shows "A1". nick_name is then read back from the label so it matches what is
     * displayed.
     */
    private void updateDeviceInfo() {
        if (user_name != null) {
            edit_device_nick_name.setText(!user_name.equals("") ? user_name : udid);
        } else {
            edit_device_nick_name.setText(udid);
        }

        nick_name = edit_device_nick_name.getText().toString();

        if (user_avatar != null) {
            // The avatar is loaded from its URL with icon_avatar1 as the placeholder, and only
            // when a URL was passed.
            ImageLoaderUtils.getInstance().getImgFromNetByUrl(user_avatar, img_user_avatar, R.drawable.icon_avatar1);
        }
    }

    /**
     * The back key is handled here: it sets RESULT_OK when something changed, finishes with the
     * left-to-right transition, and returns false without calling super for this key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isUpdateCover) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
            finish();
            leftToRight();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adds the left-to-right transition to the default back handling.
     */
    public void onBackPressed() {
        super.onBackPressed();
        leftToRight();
    }

// ********************************************************
// *	自定义方法
// ********************************************************

    /**
     * 编辑名称弹窗
     */
    private void showEditNicknameDialog() {
        // Re-read from the label each time. After a rename whose request failed, nick_name already
        // holds the new text but the label does not, so the dialog starts again from the shown
        // name.
        nick_name = edit_device_nick_name.getText().toString();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_common_title_edit, null); //自定义布局

        // This local popup, not the field of the same name, is the one both buttons dismiss.
        final PopupWindow dialog = new PopupWindow(view);

        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(R.string.sure);

        final EditText et_title = (EditText) view.findViewById(R.id.et_title);
        et_title.setText(nick_name);
        // The cursor goes after the current name; nick_name is not null here because it comes from
        // a TextView's text.
        et_title.setSelection(nick_name.length());

        btn_set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unchanged text counts as success without any request. Empty text shows a toast
                // and returns, leaving the dialog open. Otherwise nick_name is updated first,
                // because updateInfo reads the field rather than a parameter.
                if (nick_name != null && nick_name.equals(et_title.getText().toString())) {
                    Toaster.showShortToast(DeviceDetailInfoActivity.this, getString(R.string.edit_success));
                } else {
                    if (TextUtils.isEmpty(et_title.getText().toString())) {
                        Toaster.showShortToast(DeviceDetailInfoActivity.this, "设备昵称不能为空");
                        return;
                    }

                    nick_name = et_title.getText().toString();
                    updateInfo(udid);

                }

                // Reached on both the unchanged and the sent paths. The request keeps running
                // after the dialog closes and shows its own loading popup.
                dialog.dismiss();


            }
        });

        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(R.string.cancel);
        text_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Consuming every touch on the full-screen layout, together with outside touches being
        // off, keeps taps from reaching the page beneath.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; //如果不需要获取点击事件，可以直接返回true,表示该控件已消耗事件，不需要向上传递
            }
        });

        // Full-screen size with a transparent background, so the inflated layout draws everything
        // visible. Focusable lets the EditText receive input.
        dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setTouchable(true);
        dialog.setFocusable(true);
        dialog.setOutsideTouchable(false);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        dialog.setBackgroundDrawable(dw);
        dialog.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

    }

    /**
     * 修改后的设备信息发送给服务器：
     */
    private void updateInfo(String udid) {
        // Shows a loading popup that okCallBack closes in onAfter for the EDITDEVICE tag, or in
        // onError.
        PopupWindowUtils.getInstance().showDialog(getString(R.string.changeing), this);
        ArrayMap<String, String> requestStrs = new ArrayMap<>();
        requestStrs.put("udid", udid);
        requestStrs.put("nickName", nick_name);
        HttpUtils.updateDeviceInfo(requestStrs, this, EDITDEVICE, okCallBack);
    }

    /*
     * 获取设备状态信息
     */
    private void getDeviceStatus(List<DeviceUniqueInfo> deviceUniqueInfos) {
        // The result arrives in okCallBack under the DEVICEINFO tag.
        HttpUtils.getDeviceStatusNew(this, DEVICEINFO, deviceUniqueInfos, okCallBack);
    }

    /**
     * 更新图片
     */

    private void updateAvatar() {
        // Both buttons dismiss the chooser first. textView1 starts the camera, or asks for camera
        // permission and continues in onRequestPermissionsResult.
        mAvatarPopupWindow.textView1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mAvatarPopupWindow.dismiss();
                if (!Utils.selfPermissionGranted(DeviceDetailInfoActivity.this, Manifest.permission.CAMERA)) {
                    Toaster.showShortToast(DeviceDetailInfoActivity.this, "请打开相机权限");
                    ActivityCompat.requestPermissions(DeviceDetailInfoActivity.this, new String[]{Manifest.permission.CAMERA}, PHOTO_REQUEST_CAREMA);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 判断存储卡是否可以用，可用进行存储
                    if (hasSDcard()) {
                        // A timestamped name under /KAR/ gives each capture its own file. When no
                        // storage is mounted, the camera gets no output target and tempFile keeps
                        // its previous value.
                        tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                        Uri uri = Uri.fromFile(tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                }
            }
        });

        // textView2 opens the gallery only when write-storage permission is held. Its permission
        // request reuses the camera code, and onRequestPermissionsResult acts only when the first
        // permission is CAMERA, so a storage grant starts nothing by itself.
        mAvatarPopupWindow.textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mAvatarPopupWindow.dismiss();
                if (!Utils.selfPermissionGranted(DeviceDetailInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toaster.showShortToast(DeviceDetailInfoActivity.this, "请打开读写文件权限");
                    ActivityCompat.requestPermissions(DeviceDetailInfoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PHOTO_REQUEST_CAREMA);
                } else {
                    // 从相册中去获取
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
            }
        });
        // Shown at the bottom centre of the window that holds the cover row.
        mAvatarPopupWindow.showAtLocation((View) findViewById(R.id.rl_modify_cover), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Repeats the camera launch from updateAvatar once a camera grant arrives, so the user
        // need not tap again. Denials, and grants of other permissions under this code, end with
        // no action.
        switch (requestCode) {
            case PHOTO_REQUEST_CAREMA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (hasSDcard()) {
                            tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", System.currentTimeMillis() + "tmp.jpg");
                            Uri uri = Uri.fromFile(tempFile);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        }
                        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 拍照获取本地图片的回调，获得相册或相机返回的照片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three-step chain: a gallery or camera result goes to crop, crop writes to imageUri and
        // returns under PHOTO_REQUEST_CUT, and that branch saves and uploads. A result other than
        // RESULT_OK stops the chain at that step.
        if (requestCode == PHOTO_REQUEST_GALLERY) { //从相册中获取图片
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    crop(uri);
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) { //从相机中获取图片
            if (resultCode == RESULT_OK) {
                if (hasSDcard()) {
                    // When tempFile is null, the fixed name /KAR/tmp.jpg is used instead of a
                    // timestamped one.
                    if (tempFile == null) {
                        tempFile = new File(Environment.getExternalStorageDirectory() + "/KAR/", "tmp.jpg");
                    }
                    crop(Uri.fromFile(tempFile));
                } else {
                    Toaster.showShortToast(DeviceDetailInfoActivity.this, "未找到存储卡，无法存储照片！");
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) //得到截取之后的图片
        {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (imageUri == null) {
                        return;
                    }
                    // The crop output is read from imageUri, not from data; data only has to be
                    // non-null. The image is shown and stored as cover.jpg under the account
                    // folder, and that same path is uploaded.
                    SavePicToNative(decodeUriAsBitmap(imageUri));
                    String path = Environment.getExternalStorageDirectory() + "/KAR/coverIcon"
                            + UserInfoUtils.getUserInfo(this).getKarAccount() + "/cover.jpg";
                    uploadFile(path);
                }
                // Deletes the camera capture. After a gallery pick tempFile can be null, and the
                // exception this raises is caught and only logged.
                try {
                    tempFile.delete();
                    tempFile = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns null when the stream cannot be opened or decoded; SavePicToNative skips all work for
     * a null bitmap.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * 保存头像到本地
     */
    private void SavePicToNative(Bitmap newBitmap) {
        // Puts the bitmap into the avatar view, then writes it as PNG bytes into cover.jpg under
        // /KAR/coverIcon plus the account, creating the folder when needed. PNG is lossless, so
        // the quality value of 100 has no effect. Errors are only logged, and the caller uploads
        // the path regardless.
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream ba = null;
        try {
            if (newBitmap != null) {
                try {
                    img_user_avatar.setImageBitmap(newBitmap);
                    ba = new ByteArrayOutputStream();
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, ba);
                    byte[] buffer = ba.toByteArray();
                    File folder;
                    folder = new File(Environment.getExternalStorageDirectory()
                            + "/KAR/coverIcon" + UserInfoUtils.getUserInfo(this).getKarAccount() + "/");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // 图片地址
                    File file = new File(Environment.getExternalStorageDirectory()
                            + "/KAR/coverIcon" + UserInfoUtils.getUserInfo(this).getKarAccount() + "/", "cover.jpg");
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fos = new FileOutputStream(file);
                    bos = new BufferedOutputStream(fos);
                    bos.write(buffer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the others.
            if (ba != null) {
                try {
                    ba.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when external storage is mounted with read and write access.
     */
    private boolean hasSDcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 截取图片 第一步
     */
    private void crop(Uri uri) {
        // Sends the image to the system crop activity with a 345:375 ratio and a 345x375 output.
        // return-data false together with EXTRA_OUTPUT makes the crop write to imageUri instead of
        // returning pixels, which is why the result branch decodes imageUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 345);
        intent.putExtra("aspectY", 375);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 345);
        intent.putExtra("outputY", 375);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

// ********************************************************
// *	网络请求回调
// ********************************************************

    /**
     * 同步服务器信息对象
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {

        }

        // Closes the loading popup only for rename requests; the status and upload calls never
        // open one.
        @Override
        public void onAfter(Object tag) {
            if (tag.toString().equals(EDITDEVICE)) {
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }

        // Any failure closes the loading popup whatever its tag, and shows no message.
        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            PopupWindowUtils.getInstance().dismissDialog();
        }

        @Override
        public void onResponse(Object response, Object tag) {
            // An upload counts as successful when errorCode is 0, and isUpdateCover is then set so
            // the caller gets RESULT_OK. On failure the server message is shown, or a fixed text
            // if the body did not parse.
            if (tag.toString().equals(UPDATEUSERAVATAR)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    isUpdateCover = true;
                    Toaster.showShortToast(DeviceDetailInfoActivity.this, "设备封面成功");
                } else {
                    if (responseCommonBean != null) {
                        Toaster.showShortToast(DeviceDetailInfoActivity.this, responseCommonBean.getMessage());
                    } else {
                        Toaster.showShortToast(DeviceDetailInfoActivity.this, "设备封面失败");
                    }

                }

            } else if (tag.toString().equals(DEVICEINFO)) {
                // Only the first list entry is used, and nothing changes unless err is 0 and the
                // list is non-empty.
                DeviceBasicInfoBean deviceBasicInfoBean = JsonParseUtil.json2Object(response.toString(), DeviceBasicInfoBean.class);
                if (deviceBasicInfoBean != null && deviceBasicInfoBean.getErr() == 0 && deviceBasicInfoBean.getList() != null
                        && deviceBasicInfoBean.getList().size() > 0) {
                    try {
                        if (deviceBasicInfoBean.getList().get(0).getOnline() == 1) {
                            // For an online device, a battery value of "-1%" is shown as charging
                            // with an animated drawable. Otherwise the percent picks an icon by
                            // tens: "57%" becomes 57, then 5, then icon_orientation_battery5, and
                            // "100%" gives icon_orientation_battery10.
                            if (deviceBasicInfoBean.getList().get(0).getBatPer().equals("-1%")) {
                                tv_battery.setText(R.string.charging);
                                iv_battery.setImageResource(R.drawable.orientation_batterying);
                                AnimationDrawable animationDrawable = (AnimationDrawable) iv_battery.getDrawable();
                                animationDrawable.start();
                            } else {
                                tv_battery.setText(getString(R.string.device_electricity) + "\n" + getString(R.string.surplus)
                                        + deviceBasicInfoBean.getList().get(0).getBatPer()
                                );
                                String batteryStr = deviceBasicInfoBean.getList().get(0).getBatPer().replace("%", "");
                                // Integer division. A value that is not a number throws, which the
                                // catch below turns into the unknown battery state.
                                int battery = Integer.parseInt(batteryStr) / 10;
                                iv_battery.setImageResource(getResourceByReflect("icon_orientation_battery" + battery));
                            }
                        } else {
                            tv_battery.setText(R.string.unknown_electricity_title);
                            iv_battery.setImageResource(R.drawable.icon_orientation_battery_off);
                        }

                        // A missing app or firmware version falls back to the unknown string.
                        if (TextUtils.isEmpty(deviceBasicInfoBean.getList().get(0).getAppVer())) {
                            tv_app_version.setText(R.string.unknown_title);
                        } else {
                            tv_app_version.setText(deviceBasicInfoBean.getList().get(0).getAppVer());
                        }

                        if (TextUtils.isEmpty(deviceBasicInfoBean.getList().get(0).getImgVer())) {
                            tv_firmware_version.setText(R.string.unknown_title);
                        } else {
                            tv_firmware_version.setText(deviceBasicInfoBean.getList().get(0).getImgVer());
                        }
                    } catch (Exception e) {
                        // Any exception above, such as a null batPer or a non-numeric percent,
                        // shows unknown battery, and version labels not yet set stay as they were.
                        tv_battery.setText(R.string.unknown_electricity_title);
                        iv_battery.setImageResource(R.drawable.icon_orientation_battery_off);
                    }
                }

            } else if (tag.toString().equals(EDITDEVICE)) {
                BindBean bindBean = JsonParseUtil.json2Object(response.toString(), BindBean.class);

                // On success, nick_name is copied into the label and isUpdateCover is set. On
                // failure, the loading popup is closed here as well as in onAfter.
                if (bindBean != null && bindBean.getErr() == 0) {
                    Toaster.showShortToast(DeviceDetailInfoActivity.this, getString(R.string.edit_success));
                    isUpdateCover = true;
                    edit_device_nick_name.setText(nick_name);
                } else {
                    PopupWindowUtils.getInstance().dismissDialog();
                    Toaster.showShortToast(DeviceDetailInfoActivity.this, "更新设备信息失败");
                }

            } else {
                // Responses with any other tag only close the loading popup.
                PopupWindowUtils.getInstance().dismissDialog();
            }
        }
    };

    /**
     * 上传图片
     */
    private void uploadFile(String path) {
        // Sends the saved cover file for this udid; the reply comes back under the
        // UPDATEUSERAVATAR tag.
        HttpUtils.uploadDeviceCover(udid, path, this, UPDATEUSERAVATAR, okCallBack);
    }

    /**
     * Looks up a drawable id by field name on R.drawable, and getInt on a static field ignores its
     * argument. A name with no matching field, such as a percent index without an icon, falls back
     * to icon_battery_off.
     */
    private int getResourceByReflect(String imageName) {
        Class drawable = R.drawable.class;
        Field field;
        int r_id;
        try {
            field = drawable.getField(imageName);
            r_id = field.getInt(field.getName());
        } catch (Exception e) {
            r_id = R.drawable.icon_battery_off;
        }
        return r_id;
    }
}
