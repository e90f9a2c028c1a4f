/*
 * Shows a bottom sheet with two text actions whose labels come from resource ids. Taps on both go
 * to the caller's listener, and the popup does not close on those taps by itself. A touch that
 * reaches the full-screen root closes it.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupWindowCommonFromBottom extends PopupWindow {

    /**
     * cancel_title and other_title are string resource ids, not text.
     */
    public PopupWindowCommonFromBottom(Context context, View.OnClickListener itemsOnClick,int cancel_title, int other_title){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.dialog_common_from_bottom, null);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        TextView tv_cancel = (TextView)mMenuView.findViewById(R.id.tv_cancel);
        tv_cancel.setText(cancel_title);
        tv_cancel.setOnClickListener(itemsOnClick);
        TextView tv_other = (TextView)mMenuView.findViewById(R.id.tv_other);
        tv_other.setText(other_title);
        tv_other.setOnClickListener(itemsOnClick);
        // set the popup's content view
        setContentView(mMenuView);
        // fill the parent's width
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // fill the parent's height
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // make the popup focusable
        setFocusable(true);
        setAnimationStyle(R.style.anim_menu_bottombar);
    }

    /**
     * Places the popup at the bottom centre of the window that holds parent, with no offset.
     */
    public void showPopupView(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
