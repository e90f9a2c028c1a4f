/*
 * A ListView whose rows can be dragged left to uncover an area behind them. On a press, the row
 * under the finger is held. Its child 0 sets the reveal limit at half its width, and child 1 is
 * moved by changing its RelativeLayout left margin. Moves shift that margin, and release or cancel
 * either snaps the row open or animates it back with wordListValueAnimator. Every margin this
 * class writes is a slide offset plus the base from getLayoutParamsLeftMargin. mPointChild,
 * layoutParams and isStatusBtnShow carry the held row between events, so the down handling has to
 * run before the move and up handling.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.util.Utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class MultiStatusListview extends ListView {
	private static final String TAG = "MultiStatusListview";

	/**
	 * Press point in view coordinates. Moves and the swipe check on release measure their deltas
	 * from it.
	 */
	private int mDownX;
	private int mDownY;

	/**
	 * True while a row rests open. The next press closes that row before a new row is picked.
	 */
	private boolean isStatusBtnShow;
	private ViewGroup mPointChild;
	/**
	 * Child 1's params, edited in place and then reapplied with setLayoutParams so each change
	 * takes effect.
	 */
	private RelativeLayout.LayoutParams layoutParams;

	private int mScreenWidth;
	/**
	 * Reveal limit in pixels: half of child 0's width in the pressed row.
	 */
	private int mStatusBtnWidth;
	private Context mContext;

	public MultiStatusListview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	public MultiStatusListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}
	/**
	 * mX and mY hold the release point for the swipe check on ACTION_UP.
	 */
	int rawX, rawY, mX, mY;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Each handler is wrapped in try/catch, so a failure is printed and the event still
		// reaches the rest of this method.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// rawX and rawY are saved but never read.
			rawX = (int) ev.getRawX();
			rawY = (int) ev.getRawY();
			try {
				handleActionDownEvent(ev);
			} catch (Exception e) {
				// no row is held when the touch missed every row
				layoutParams = null;
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			try {
				handleActionMoveEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Cancel settles the row the same way as a release, but skips the swipe check.
		case MotionEvent.ACTION_CANCEL:
			try {
				handleActionUpEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_UP:
			try {
				handleActionUpEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mX = (int) ev.getX();
			mY = (int) ev.getY();

			// mDownX/mDownY and mX/mY are all view-relative; a mainly horizontal swipe consumes the
			// up event, so it clicks no row.
			if (Math.abs(mX - mDownX) > Math.abs(mY - mDownY)) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public boolean isStatusBtnShow() {
		return isStatusBtnShow;
	}

	/**
	 * Animates from the current offset (the margin minus the base) back to 0. The open flag is
	 * cleared at once, not when the animation ends. This relies on layoutParams and mPointChild
	 * from an earlier press.
	 */
	public void reset2Normal() {
		Log.i(TAG, "layoutParams.leftMargin:" + layoutParams.leftMargin);
		wordListValueAnimator(layoutParams.leftMargin - getLayoutParamsLeftMargin(0), 0, mPointChild.getChildAt(1), layoutParams);
		isStatusBtnShow = false;
	}

	public void wordListValueAnimator(final int startValue, final int endValue, final View view,
									 final RelativeLayout.LayoutParams layoutParams) {
		ValueAnimator valueAnimator = new ValueAnimator();
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Float value = (Float) animation.getAnimatedValue();
				Log.i(TAG, "value:" + value);
				// distance and slide cancel out, so slide equals the rounded value minus endValue.
				// With endValue 0, as reset2Normal passes, a value of 40.6 gives slide 41.
				int distance = endValue - Math.round(value);
				int slide = 0 - distance;
				layoutParams.leftMargin =  getLayoutParamsLeftMargin(slide);
				view.setLayoutParams(layoutParams);
			}

		});

		valueAnimator.setFloatValues(startValue, endValue);
		// The row returns over 200 ms, and the listener reapplies the params on every frame.
		valueAnimator.setDuration(200);
		valueAnimator.start();
	}
	/**
	 * Adds the fixed base, Utils.dip2px(mContext, 15). An offset of 0 is therefore the resting
	 * margin.
	 */
	private int getLayoutParamsLeftMargin(int leftMargin){
		return leftMargin+ Utils.dip2px(mContext, 15);
	}
	private void handleActionDownEvent(MotionEvent ev) throws Exception {
		if (isStatusBtnShow) {
			reset2Normal();
		}
		mDownX = (int) ev.getX();
		mDownY = (int) ev.getY();
		// pointToPosition gives an adapter position, and subtracting the first visible position
		// turns it into a child index. When the press hits no row, no child is found, and the
		// lines below throw into the caller's catch.
		mPointChild = (ViewGroup) this.getChildAt(pointToPosition(mDownX, mDownY) - getFirstVisiblePosition());
		// Recomputed on every press, so rows with different child 0 widths get their own limit.
		mStatusBtnWidth = mPointChild.getChildAt(0).getWidth() / 2;

		layoutParams = (RelativeLayout.LayoutParams) mPointChild.getChildAt(1).getLayoutParams();
		Log.i(TAG, "layoutParams.width:" + mScreenWidth);
		// Child 1 is resized on each press, before any slide, to the screen width minus
		// Utils.dip2px(mContext, 30).
		layoutParams.width = mScreenWidth - Utils.dip2px(mContext, 30);
		mPointChild.getChildAt(1).setLayoutParams(layoutParams);
	}

	private boolean handleActionMoveEvent(MotionEvent ev) throws Exception {
		int movingX = (int) ev.getX();
		int movingY = (int) ev.getY();

		// Only a mainly horizontal move to the left shifts the row. A mainly vertical move is
		// handed to ListView.onTouchEvent here.
		if (Math.abs(movingX - mDownX) > Math.abs(movingY - mDownY)) {
			if (movingX < mDownX) {
				// slide the item left by half the finger distance, at most mStatusBtnWidth
				int scroll = (movingX - mDownX) / 2;
				Log.d(TAG, "scroll = " + scroll + ", mStatusBtnWidth = " + mStatusBtnWidth);
				// Example with mDownX 500 and mStatusBtnWidth 120: movingX 300 gives scroll -100,
				// which is kept. movingX 200 gives -150, which is capped to -120.
				scroll = (-scroll < mStatusBtnWidth) ? scroll : -mStatusBtnWidth;
				layoutParams.leftMargin = getLayoutParamsLeftMargin(scroll);
				mPointChild.getChildAt(1).setLayoutParams(layoutParams);
			}

			return true;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	private void handleActionUpEvent(MotionEvent ev) throws Exception {

		// Opens when -leftMargin reaches half the limit. Because leftMargin is the offset plus the
		// base, a limit of 120 and a base of 40 need an offset of -100 or less: -(-100 + 40) = 60
		// >= 60.
		if (-layoutParams.leftMargin >= (mStatusBtnWidth / 2)) {
			layoutParams.leftMargin = getLayoutParamsLeftMargin(-mStatusBtnWidth);
			mPointChild.getChildAt(1).setLayoutParams(layoutParams);
			isStatusBtnShow = true;
		} else {
			reset2Normal();
		}

	}

}
