package ai.bell.ubao.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
}
