/*
 * Static helpers used across the app: MD5 hashing, date formatting, Wi-Fi, permission and network
 * checks, and appending log lines to external storage. It also checks phone numbers, hides the
 * keyboard, looks up a zodiac sign by birthday and converts dp to pixels. Some methods just
 * delegate to the library's own Utils.
 */
package ai.bell.ubao.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import ai.bell.ubao.R;
import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 工具类
 */
public class Utils {

    /**
     * 字符串的 md5（32 位小写十六进制）
     */
    public static String string2md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes, so %032x pads back to 32 digits; a digest
            // starting with 0x0f would otherwise lose its first 0. A null str throws
            // NullPointerException at getBytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // rather than declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 毫秒时间转成日期 yyyy-MM-dd
     */
    public static String longToDateStr(long time) {
        // A new formatter each call because SimpleDateFormat is not thread-safe; it uses the
        // device's default time zone, as do the two methods below.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /**
     * 毫秒时间转成时分 HH:mm
     */
    public static String hourTominuteStr(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    /**
     * 毫秒时间转成到小时为止的 yyyy-MM-dd HH
     */
    public static String longToHourStr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH").format(new Date(time));
    }

    /**
     * 手机的 Wi-Fi 是否打开
     */
    public static boolean getWifiState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null manager reads as Wi-Fi off.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    /**
     * 是否已获得权限
     */
    public static boolean selfPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 把一行日志追加到存储卡 KAR 目录下的文件（fileName 为空时写入 log.txt），写不了就算了
     */
    public static void writeFile(String content, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "KAR");
        // The mkdirs result is ignored; if the directory cannot be made, the FileWriter throws and
        // the IOException is only printed.
        dir.mkdirs();
        // The true flag appends; try-with-resources closes the writer even when write fails.
        try (FileWriter writer = new FileWriter(new File(dir, fileName == null ? "log.txt" : fileName), true)) {
            writer.write(content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用的版本号（versionCode）
     */
    public static int getVersion(Context context) {
        return com.unisound.unikar.karlibrary.util.Utils.getVersion(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.unisound.unikar.karlibrary.util.Utils.isNetworkAvailable(context);
    }

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean checkPhoneNum(String phoneNum) {
        // Second digit 3 to 9, then nine more digits, eleven in all; 12345678901 fails on its
        // second digit, and null returns false.
        return phoneNum != null && phoneNum.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // Does nothing when no view has focus, since the window token comes from that view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Day of each month, January first, on which the next sign begins.
     */
    private static final int[] STAR_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /**
     * Thirteen entries because starIndex returns 12 from 22 December on; the last entry repeats
     * the first, as in STAR_ICONS.
     */
    private static final String[] STAR_NAMES = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    private static final int[] STAR_ICONS = {R.drawable.icon_star_capricorn, R.drawable.icon_star_aquarius,
            R.drawable.icon_star_pisces, R.drawable.icon_star_aries, R.drawable.icon_star_taurus,
            R.drawable.icon_star_gemini, R.drawable.icon_star_cancer, R.drawable.icon_star_leo,
            R.drawable.icon_star_virgo, R.drawable.icon_star_libra, R.drawable.icon_star_scorpio,
            R.drawable.icon_star_sagittarius, R.drawable.icon_star_capricorn};

    /**
     * 生日所在星座的序号：month 为 1-12，每月 STAR_START_DAYS 那天起进入下一个星座
     */
    private static int starIndex(int month, int day) {
        // Days before the start day keep the previous index: 19 January gives 19 < 20, so index 0,
        // and 25 December gives 25 >= 22, so index 12. A month outside 1 to 12 throws
        // ArrayIndexOutOfBoundsException.
        return day < STAR_START_DAYS[month - 1] ? month - 1 : month;
    }

    /**
     * 星座图标
     */
    public static int getStar(int month, int day) {
        return STAR_ICONS[starIndex(month, day)];
    }

    /**
     * 星座名称
     */
    public static String getStarName(int month, int day) {
        return STAR_NAMES[starIndex(month, day)];
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to nearest: 3 dp at density 1.5 is
        // 4.5, plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
