/*
 * Stand-in for XRefreshView (com.andview.refreshview, huxq17/XRefreshView 3.6.x), which is not
 * served: a vertical container around a list that hands a pull down at the top of its content to
 * the listener's onRefresh and a pull up at the end of its content to onLoadMore, each when enabled.
 * A load-more runs until stopLoadMore.
 */
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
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

    private XRefreshViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean loadingMore;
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

    /** Moves nothing here: the stand-in draws no header. */
    public void setMoveHeadWhenDisablePullRefresh(boolean move) {
    }

    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh && listener != null) {
            listener.onRefresh(false);
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                float moved = ev.getY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                View content = getChildCount() > 0 ? getChildAt(0) : null;
                if (listener != null && content != null) {
                    if (moved < -slop && pullLoadEnable && !loadingMore && !content.canScrollVertically(1)) {
                        loadingMore = true;
                        listener.onRelease(moved);
                        listener.onLoadMore(false);
                    } else if (moved > slop && pullRefreshEnable && !content.canScrollVertically(-1)) {
                        listener.onRelease(moved);
                        listener.onRefresh(true);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
