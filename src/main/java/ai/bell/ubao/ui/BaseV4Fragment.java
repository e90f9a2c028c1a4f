/*
 * Base for support fragments, with an empty default onClick, a one-second double-click guard, and
 * a play helper that hands off to the host BaseActivity.
 */
package ai.bell.ubao.ui;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * ViewPager 里的页面碎片（support Fragment）的基类：子类把自己设为控件的点击监听，
 * 防连点和记下点播的节目与 BaseActivity 相同
 */
public class BaseV4Fragment extends Fragment implements View.OnClickListener {

    //毫秒为单位
    private static final long DEFINE_TIME = 1000;
    private long startTime;
    private long endTime;

    @Override
    public void onClick(View v) {

    }

    /**
     * 两次点击相隔不到一秒时返回 true
     */
    public boolean judgeClikFast() {
        endTime = System.currentTimeMillis();
        // startTime only moves on an accepted click. Taps at 5000, 5600 and 6100 ms return false,
        // true, false, since 6100 − 5000 exceeds 1000.
        if (endTime - startTime <= DEFINE_TIME) {
            return true;
        } else {
            startTime = endTime;
            return false;
        }
    }

    /**
     * 记下点播的节目（与 BaseActivity.play 同一个 select_program）
     */
    public void play(long fid, BaseActivity activity) {
        activity.play(fid, "");
    }
}
