/*
 * Stand-in for XRefreshView (com.andview.refreshview), a pull-to-refresh container that is not
 * served. It wraps one scrolling child: a pull down at its top asks the listener to refresh, a pull
 * up at its end asks it to load more, each only while enabled and not already busy; stopRefresh and
 * stopLoadMore end the busy state.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }

        @Override
        public void onRelease(float direction) {
        }
    }

    /** How far (in dp) a finger must pull before a refresh or load-more starts. */
    private static final int PULL_DISTANCE_DP = 40;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing;
    private boolean loadingMore;
    private XRefreshViewListener listener;
    private float downY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public boolean getPullLoadEnable() {
        return pullLoadEnable;
    }

    /**
     * Ignored here; in the library this decides whether the view still moves on a pull down while
     * pull refresh is off.
     */
    public void setMoveHeadWhenDisablePullRefresh(boolean move) {
    }

    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            startRefresh();
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        if (pullRefreshEnable && !refreshing && listener != null) {
            refreshing = true;
            listener.onRefresh(true);
        }
    }

    public void stopRefresh() {
        refreshing = false;
    }

    /** Starts loading the next page, as a pull up at the end of the list does. */
    public void notifyLoadMore() {
        if (pullLoadEnable && !loadingMore && listener != null) {
            loadingMore = true;
            listener.onLoadMore(false);
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    /**
     * Unlike the library's view, nothing moves or shows with the finger here; a pull only calls
     * the listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getY() - downY;
                float threshold = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (child != null && distance > threshold && !child.canScrollVertically(-1)) {
                    startRefresh();
                } else if (child != null && -distance > threshold && !child.canScrollVertically(1)) {
                    notifyLoadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRelease(event.getY() - downY);
                }
                break;
        }
        return false;
    }
}
