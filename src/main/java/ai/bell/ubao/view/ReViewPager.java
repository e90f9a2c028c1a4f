/*
 * Turns pages automatically on the main thread: startAutoScroll posts a Runnable that moves one
 * page and reposts itself every interval ms while autoScroll is set. Touch down pauses a running
 * scroll, and touch up or cancel restarts it one interval later. Detaching removes pending posts.
 * Past the last page it jumps back to page 0 without animation when cycle is on or the border mode
 * is CYCLE, and otherwise stays put.
 */
package ai.bell.ubao.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager（首页 banner）：每隔 interval 毫秒翻到下一页，cycle 时最后一页之后回到第一页，
 * 手指按住时暂停（stopScrollWhenTouch）
 */
public class ReViewPager extends ViewPager {

    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    private long interval = 3000;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean autoScroll = false;
    /**
     * This is set only when a touch paused a running scroll, so lifting the finger restarts
     * scrolling only if it was running before the touch.
     */
    private boolean stoppedByTouch = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // The task reposts itself after scrollOnce and only while autoScroll holds, so
            // stopAutoScroll ends the chain.
            if (autoScroll) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public ReViewPager(Context context) {
        super(context);
    }

    public ReViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll(int delayTimeInMills) {
        autoScroll = true;
        // Removing any pending task first keeps a single chain alive, so calling start repeatedly
        // does not make pages turn faster.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    /**
     * 翻到下一页；最后一页之后在 cycle 时回到第一页
     */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page, there is no page to move to.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            // Example: with 4 pages on page 3, next is 4, so page 0 is shown without animation.
            // With cycle off and mode NONE the pager stays on page 3, while the task keeps
            // reposting.
            if (cycle || slideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
                setCurrentItem(0, false);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                // After release, the first page turn comes one full interval later, not at once.
                startAutoScroll((int) interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
