/*
 * Shows a full-screen loading overlay as a PopupWindow, with a spinning image and a message,
 * through one shared instance. showDialog builds the overlay and keeps references to its loading
 * and result views. showResult then swaps the spinner block for a result text and runs a callback
 * two seconds later, and dismissDialog hides the overlay. Only the overlay held in the fields is
 * tracked, so each showDialog replaces the previous one.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;

public class PopupWindowUtils {
	
	private static PopupWindowUtils instance = null;
	
	private PopupWindow dialog;
	
	/**
	 * Views from the most recent showDialog; showResult writes into these, so they belong to
	 * whichever overlay was built last.
	 */
	private LinearLayout layout_loading;
	private TextView text_loading,text_result;
	
	private PopupWindowUtils() {
	}

	public static synchronized PopupWindowUtils getInstance() {
		if (instance == null) {
			instance = new PopupWindowUtils();
		}
		return instance;
	}
	
	public void showDialog(String info, Context context) {
		
		// Any overlay still tracked is dismissed and dropped first, so at most one overlay is
		// referenced at a time.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
		// When the Taiwan language setting is on, the message is converted with Utils.s2t before
		// it is shown.
		if (SharedPreferencesUtils.isTWLanguage(context)) {
			info = com.unisound.unikar.karlibrary.util.Utils.s2t(info);
		}
		
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading,null);
		dialog = new PopupWindow(view);
		
		layout_loading = (LinearLayout) view.findViewById(R.id.layout_loading);
		ImageView img_loading = (ImageView) view.findViewById(R.id.img_loading);
		text_loading = (TextView) view.findViewById(R.id.text_loading);
		text_result = (TextView) view.findViewById(R.id.text_result);
		
		Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_360_anim);
		img_loading.startAnimation(rotateAnimation);
		
		text_loading.setText(info);
		
		// Returning true consumes every touch, so taps don't reach whatever lies under the
		// full-screen overlay.
		view.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return true;
			}
		});
		
		dialog.setWidth(LayoutParams.MATCH_PARENT);
		dialog.setHeight(LayoutParams.MATCH_PARENT);
		dialog.setTouchable(true);
		dialog.setFocusable(true);
		dialog.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		dialog.setBackgroundDrawable(dw);
		// The context must be an Activity, because the cast is needed to reach its decor view as
		// the anchor; any other context throws here.
		dialog.showAtLocation(((Activity) context).getWindow().getDecorView(),Gravity.CENTER, 0, 0);
		
	}
	
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * The result text replaces the loading block only when an overlay exists; the runnable is
	 * scheduled in either case.
	 */
	public void showResult(String info, Runnable runnable){
		
		if (dialog != null) {
			layout_loading.setVisibility(View.GONE);
			text_result.setText(info);
			text_result.setVisibility(View.VISIBLE);
		}
		
		// A new Handler binds to the calling thread's looper, so this must run on a thread that
		// has one; the runnable fires after 2*1000 = 2000 ms.
		new Handler().postDelayed(runnable, 2*1000);
	}

}
