/*
 * Screen measurements in pixels; dip2px delegates to Utils.dip2px, so both round the same way.
 */
package ai.bell.ubao.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class MobileUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        return Utils.dip2px(context, dpValue);
    }
}
