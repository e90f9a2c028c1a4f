/*
 * Application class that sets up the app's libraries when the process starts and keeps a
 * process-wide view of network connectivity. onCreate stores the static instance and forces the
 * resource locale to simplified or traditional Chinese. It then initialises the X5 web kernel, QR,
 * Bugtags, EasemobHelper, the image loader and Bugly, registers a connectivity receiver and
 * creates an output folder. The receiver turns each connectivity broadcast into one of the
 * NETWORK_ codes and passes it to every listener in the static list that callers add and remove.
 * When connected, the receiver may also start the push client through initPushClient, using the
 * stored access token and account id.
 */
package ai.bell.ubao.application;

import ai.bell.ubao.util.EasemobHelper;
import ai.bell.ubao.util.Toaster;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bugtags.library.Bugtags;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.unisound.lib.push.CommonPushManager;
import com.unisound.lib.push.bean.PushParam;
import com.unisound.lib.push.mqtt.ParamConfig;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;
import com.unisound.unikar.karlibrary.util.SharedPreferencesHelper;
import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Kar 全局application
 */
public class KarApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "KarApplication";

    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static KarApplication instance;

    /**
     * 网络链接状态变化监听器
     */
    static List<OnNetWorkChangeListener> netWorkStatusListeners = new ArrayList<>();

    NetWorkBroadcastReceiver netWorkBroadcastRecever;

    /**
     * 当前使用网络环境
     */
    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_NONE = -1;

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        instance = this;

        // The device's default locale is read once at start-up and handed to showLanguage.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        //语言初始化修改
        showLanguage(language, country);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成回调接口，此接口回调并表示已经加载起来了x5，有可能特殊情况下x5内核加载失败，切换到系统内核。
                Log.d(TAG, " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

        // Set here, before any push client exists; the client is only created later in
        // initPushClient.
        ParamConfig.setIsOutNet(true);
        //二维码
        ZXingLibrary.initDisplayOpinion(this);

        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0);

        EasemobHelper.getInstance().initEasemob(getApplicationContext());

        //图片缓存初始化
        initImageLoader(getApplicationContext());
        //网络监听
        netWorkBroadcastRecever = new NetWorkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION broadcasts reach NetWorkBroadcastReceiver, which passes them on to
        // the static listener list.
        registerReceiver(netWorkBroadcastRecever, intentFilter);
        //腾讯bugly接入
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        //输出目录创建
        File folder = new File(Environment.getExternalStorageDirectory() + "/KAR/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        registerActivityLifecycleCallbacks(this);
    }

    private void initImageLoader(Context context) {
        // The disk cache goes in a KAR/ directory chosen by StorageUtils.getOwnCacheDirectory.
        File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                "KAR/");
        // Loader threads run at NORM_PRIORITY - 2, which is priority 3. The memory cache keeps
        // only one size of each image and holds weak references that the garbage collector may
        // clear. LIFO order serves the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                // 线程优先级
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                // 磁盘缓存大小
                .diskCacheSize(50 * 1024 * 1024)
                // 自定义缓存路径
                .diskCache(new UnlimitedDiscCache(cacheDir))
                //图片缓存
                .memoryCache(new WeakMemoryCache())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // 全局初始化此配置
        ImageLoader.getInstance().init(config);
    }

    protected void showLanguage(String language, String country) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // Only the exact pair zh and TW selects traditional Chinese; every other locale, such as
        // en with US or zh with HK, gets simplified Chinese. The choice is also saved through
        // SharedPreferencesUtils.setTWLanguage.
        if (language.equals("zh") && country.equals("TW")) {
            configuration.locale = Locale.TRADITIONAL_CHINESE;
            SharedPreferencesUtils.setTWLanguage(this, true);
        } else {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
            SharedPreferencesUtils.setTWLanguage(this, false);
        }

        // Applies the chosen locale to the application's resources together with the current
        // display metrics.
        resources.updateConfiguration(configuration, dm);
    }

    public static KarApplication getInstance() {
        return instance;
    }

    /**
     * Builds push parameters from the app key and secret, the stored access token, the device id
     * from Utils.getPhoneID and an extras string ka=<account id>, then hands them to
     * CommonPushManager. The receiver below calls this when a network connects.
     */
    public void initPushClient() {
        PushParam param = new PushParam();
        param.setAppKey("YOUR_PUSH_APP_KEY");
        param.setAppSecret("YOUR_PUSH_APP_SECRET");
        String accessToken = SharedPreferencesHelper.getAccessToken(this);
        param.setToken(accessToken);
        param.setUdid(Utils.getPhoneID(this));
        param.setExtras("ka=" + SharedPreferencesHelper.getAccountId(this));
        CommonPushManager.getInstance().initPushClient(this, param);
    }

    /**
     * 添加网络监听器
     *
     * @param onNetWorkStatusListener
     */
    public void addOnNetWorkChangeListener(OnNetWorkChangeListener onNetWorkStatusListener) {
        // Recreates the list if it is null, then appends. A listener added twice is notified
        // twice, and each remove drops only its first occurrence.
        if (netWorkStatusListeners == null) {
            netWorkStatusListeners = new ArrayList<>();
        }
        netWorkStatusListeners.add(onNetWorkStatusListener);
    }

    /**
     * 移除网络状态改变监听器
     *
     * @param onNetWorkChangeListener
     */
    public void removeOnNetWorkChangeListener(OnNetWorkChangeListener onNetWorkChangeListener) {
        synchronized (netWorkStatusListeners) {
            if (netWorkStatusListeners != null) {
                netWorkStatusListeners.remove(onNetWorkChangeListener);
            }
        }
    }

    public interface OnNetWorkChangeListener {
        void onNetWorkStatusChange(int netWorkStatus);
    }

    public class NetWorkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compared with CONNECTIVITY_ACTION, the only action in the registered filter.
            boolean isNetWorkStateChange = intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION);
            try {
                if (isNetWorkStateChange) {
                    // The state is computed once, and the same code goes to every listener in the
                    // order they were added.
                    int netState = getNetWorkState(context);

                    synchronized (netWorkStatusListeners) {
                        for (int i = 0; i < netWorkStatusListeners.size(); i++) {
                            netWorkStatusListeners.get(i).onNetWorkStatusChange(netState);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the state lookup or from a listener stops the remaining
                // dispatch. It then shows a short toast asking the user to enable network-related
                // permissions.
                Toaster.showShortToast(context, "请打开网络相关权限");
            }
        }

        /**
         * 获取网络状息
         *
         * @return 当前手机网络连接状态码，-1代表无网络（NETWORK_NONE）、0=数据网络（NETWORK_MOBILE）、1=wifi网络（NETWORK_WIFI）。
         */
        public int getNetWorkState(Context context) {
            // Starts as NETWORK_WIFI, but every branch below overwrites it.
            int stateCode = NETWORK_WIFI;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()) {
                //接入push
                try {
                    // Uses the application's karrobot_shared preferences and the stored access
                    // token to decide whether to start push.
                    SharedPreferences sharedPreferences = getSharedPreferences(
                            "karrobot_shared", Context.MODE_PRIVATE);
                    String access_token = SharedPreferencesHelper.getAccessToken(instance);
                    long oldReqTime = sharedPreferences.getLong("flushToken_timestamp", 0);

                    long currentTime = System.currentTimeMillis();
                    // Push starts only when a token is stored and the saved flushToken_timestamp
                    // is at or after the current time. With no saved timestamp the default 0 is in
                    // the past, so push is not started. Exceptions here are swallowed, so this
                    // step never changes the returned code.
                    if (currentTime <= oldReqTime && !TextUtils.isEmpty(access_token)) {
                        initPushClient();
                    }
                } catch (Exception e) {
                }

                if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    stateCode = NETWORK_WIFI;
                } else if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    stateCode = NETWORK_MOBILE;
                } else {
                    // A connected network of any other type, such as ethernet, reports
                    // NETWORK_NONE.
                    stateCode = NETWORK_NONE;
                }
            } else {
                // No active network, or one that is not connected, gives NETWORK_NONE.
                stateCode = NETWORK_NONE;
            }
            return stateCode;

        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The lifecycle callbacks log only the event name, not which activity it was.
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState");
        // Besides logging, this is the only callback that does anything: it calls cancelToast on
        // the OkHttpUtils instance whenever any activity saves its state.
        OkHttpUtils.getInstance().cancelToast();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed");
    }
}
