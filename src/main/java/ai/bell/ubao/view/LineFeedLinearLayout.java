/*
 * Wraps a list of views into horizontal rows no wider than the display width less a fixed margin.
 * addView(List) replaces the list kept in container and calls refreshLayout. refreshLayout tears
 * down all rows and rebuilds them: it measures each view unconstrained and appends it to the
 * current row, or opens a new row when its width would push that row past mWidth. removeView drops
 * the first view whose tag equals the key and rebuilds. clearAllViews empties both the list and
 * the children.
 */
package ai.bell.ubao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class LineFeedLinearLayout extends FlowLayout {

	private LinkedList<View> container = new LinkedList<View>();
	/**
	 * Margin in dp, converted to pixels once in init and subtracted from the display width.
	 */
	private static final int MARGIN_DIMEN = 28; // dimen
	private int mWidth = 0; // dimen

	public LineFeedLinearLayout(Context context) {
		super(context);

		init(context);
	}

	public LineFeedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	private void init(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		@SuppressWarnings("deprecation")
		Display display = wm.getDefaultDisplay(); 
		// Computed once at construction and not recomputed afterwards. Example: a 1080 px display
		// at density 3 gives 1080 - 84 = 996 px per row.
		mWidth = display.getWidth() - dipToPixels(getContext(), MARGIN_DIMEN);
	}

	/**
	 * Replaces the current children; the views are recorded in container and laid out in rows.
	 */
	public void addView(List<View> views) {
		// The list is replaced, not merged. It keeps the views after they are detached, so
		// refreshLayout can re-add them.
		container.clear();

		for (View v : views) {
			container.add(v);
		}
		refreshLayout();
	}

	public void removeView(String key) {
		int len = container.size();

		for (int i = 0; i < len; i++) {
			// Every tag checked up to the match is cast to String, so the views in container are
			// expected to carry String tags.
			if (((String) container.get(i).getTag()).equals(key)) {
				deleteFromContainer(i);
				break;
			}
		}
	}

	private void deleteFromContainer(int location) {
		// An out-of-range index is ignored and no rebuild happens.
		if ((location < 0) || (location >= container.size())) return;

		container.remove(location);

		refreshLayout();
	}

	public void refreshLayout() {
		// Each row is emptied first so the item views lose their parent. A view that still has a
		// parent cannot be added to a new row.
		for (int i = 0; i < getChildCount(); ++i) {
			((LinearLayout) getChildAt(i)).removeAllViews();
		}

		removeAllViews();

		int len = container.size();
		LinearLayout child = null;
		// UNSPECIFIED specs let each item report its natural width, which getChildItemWidth later
		// sums.
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

		for (int i = 0; i < len; i++) {
			// The first item always opens a row, even when it alone is wider than mWidth.
			if (i == 0) {
				child = new LinearLayout(getContext());
				child.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
				child.setOrientation(LinearLayout.HORIZONTAL);

				container.get(i).measure(widthMeasureSpec, heightMeasureSpec);
				child.addView(container.get(i));

				super.addView(child);
			} else {
				container.get(i).measure(widthMeasureSpec, heightMeasureSpec);
				int childWidth = container.get(i).getMeasuredWidth();

				// start a new row when the view no longer fits in the current one
				if ((getChildItemWidth(child) + childWidth) > mWidth) {
					// Example with mWidth 996: items of 400, 400 and 300 px fill the first row to
					// 800. The third item opens a second row, because 800 + 300 > 996.
					child = new LinearLayout(getContext());
					child.setLayoutParams(new LinearLayout.LayoutParams(mWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
					child.setOrientation(LinearLayout.HORIZONTAL);

					child.addView(container.get(i));

					super.addView(child);
				} else {
					child.addView(container.get(i));
				}
			}
		}
	}

	/**
	 * Sums the measured widths of the row's children, each measured before it was added.
	 */
	private int getChildItemWidth(LinearLayout parent) {
		int width = 0;
		int len = parent.getChildCount();

		// Margins and padding are not counted; only measured content widths are.
		for (int i = 0; i < len; ++i) {
			width += parent.getChildAt(i).getMeasuredWidth();
		}

		return width;
	}

	/**
	 * Drops the list and every row at once, with no rebuild.
	 */
	public void clearAllViews() {
		container.clear();

		removeAllViews();
	}

	private int dipToPixels(Context context, float value) {
		final float scale = context.getResources().getDisplayMetrics().density;

		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 28 dp at
		// density 2.625 is 73.5, which becomes 74.
		return (int) (value * scale + 0.5f);
	}
}
