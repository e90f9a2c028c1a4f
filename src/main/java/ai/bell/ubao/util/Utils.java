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
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 毫秒时间转成日期 yyyy-MM-dd
     */
    public static String longToDateStr(long time) {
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
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, fileName == null ? "log.txt" : fileName), true)) {
            writer.write(content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
