/*
 * Shows a centred popup with a title and two actions whose texts come from resource ids. Both
 * actions go to the caller's listener, which tells them apart by view id. The popup fills the
 * window over a transparent background, and any touch that reaches the root view dismisses it.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupWindowCommon extends PopupWindow{
    /**
     * set, cancel and title are string resource ids passed to setText(int), not literal text.
     */
    public PopupWindowCommon(Context context, View.OnClickListener itemsOnClick,int set, int cancel, int title){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wifi_unable, null);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(set);
        btn_set.setOnClickListener(itemsOnClick);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setText(cancel);
        text_back.setOnClickListener(itemsOnClick);
        // Clicks on the two actions do not dismiss the popup; only this root touch and outside
        // touches do.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // A background drawable is set along with setOutsideTouchable so that touches outside the
        // content can dismiss the popup.
        setBackgroundDrawable(dw);
    }
    public void showPopupView(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }
}
