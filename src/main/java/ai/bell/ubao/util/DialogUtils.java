/*
 * Shows and hides one full-screen loading popup with a spinning icon and a message. Both methods
 * share a single static PopupWindow, so showing replaces any popup still open and dismissing
 * clears it. Exceptions in either method are swallowed.
 */
package ai.bell.ubao.util;

import ai.bell.ubao.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class DialogUtils {

    /**
     * Current popup, or null when none exists; set by showDialog and cleared by both methods.
     */
    private static PopupWindow dialog;

    /**
     * The context must be an Activity, since the popup is anchored to its window's decor view; any
     * other context fails the cast, and with the error swallowed no popup appears.
     */
    public static void showDialog(final Context context, String info) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            dialog = new PopupWindow(view);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_loading);
            ImageView img_loading = (ImageView) view.findViewById(R.id.img_loading);
            TextView text_loading = (TextView) view.findViewById(R.id.text_loading);
            TextView resultView = (TextView) view.findViewById(R.id.text_result);
            Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_360_anim);

            img_loading.startAnimation(rotateAnimation);
            text_loading.setText(info);

            // Consuming every touch on the full-screen view keeps taps from reaching the screen
            // underneath while loading.
            view.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.setTouchable(true);
            dialog.setFocusable(true);
            dialog.setOutsideTouchable(false);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            dialog.setBackgroundDrawable(dw);
            // Centered on the decor view with zero offset; with MATCH_PARENT width and height it
            // covers the whole window.
            dialog.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception e) {

        }
    }

    public static void dismissDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        } catch (Exception e) {

        }
    }

}
