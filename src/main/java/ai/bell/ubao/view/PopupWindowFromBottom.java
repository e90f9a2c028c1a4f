/*
 * Shows a bottom sheet with two text rows and an OK button, exposed through public fields so
 * callers can set texts and listeners after construction. OK, and any touch that reaches the root
 * view, dismiss the popup. There is no show helper, so callers use PopupWindow's own show methods.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PopupWindowFromBottom extends PopupWindow {

    private View mMenuView;
    public RelativeLayout rl_popupwindow;
    /**
     * Public so callers can set the row texts or replace the listeners set below.
     */
    public TextView textView1,textView2;
    public TextView tvOk;
    private Context mContext;
    private View line;

    public PopupWindowFromBottom(Context context, View.OnClickListener itemsOnClick){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_window_from_bottom, null);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        rl_popupwindow = (RelativeLayout) mMenuView.findViewById(R.id.rl_popupwindow);
        textView1 = (TextView)mMenuView.findViewById(R.id.text1);
        textView2 = (TextView)mMenuView.findViewById(R.id.text2);
        line=mMenuView.findViewById(R.id.line);
        // The empty listeners make the rows clickable, so a tap on them is consumed and does not
        // fall through to the root, which would dismiss the popup.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tvOk=(TextView)mMenuView.findViewById(R.id.tv_ok);
        // OK only dismisses. A caller that needs an action replaces this listener through tvOk.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
}
