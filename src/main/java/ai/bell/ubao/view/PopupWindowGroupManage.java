/*
 * Builds a full-screen popup with a transparent background and two rows: one opens
 * GroupCreateActivity and the other ScanQRCodeActivity, each with a push-left transition before
 * the popup closes. The context must be an Activity, because both row handlers cast it to one to
 * call overridePendingTransition. A touch that reaches the root view dismisses the popup.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;
import ai.bell.ubao.ui.ScanQRCodeActivity;
import ai.bell.ubao.ui.chat.GroupCreateActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class PopupWindowGroupManage extends PopupWindow {

    private Context mContext;

    public PopupWindowGroupManage(final Context context, View.OnClickListener itemsOnClick) {
        super();
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 加载自己的xml
        View mMenuView = inflater.inflate(R.layout.dialog_group_manage, null);
        // Returning true consumes the touch after dismissing, so the event goes no further.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                PopupWindowGroupManage.this.dismiss();
                return true;
            }
        });
        RelativeLayout rl_create = (RelativeLayout) mMenuView.findViewById(R.id.rl_create);
        RelativeLayout rl_scan = (RelativeLayout) mMenuView.findViewById(R.id.rl_scan);
        View view_nothing = mMenuView.findViewById(R.id.view_nothing);
        // The spacer view_nothing is hidden on SDK 22 and above and shown on 21 or lower; for
        // example, SDK 21 fails the > 21 test and keeps it visible.
        if (Build.VERSION.SDK_INT > 21) {
            view_nothing.setVisibility(View.GONE);
        } else {
            view_nothing.setVisibility(View.VISIBLE);
        }
        rl_create.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity is started first, then its transition is overridden, then the popup
                // is dismissed; overridePendingTransition applies to the startActivity call just
                // made, so it has to come directly after it.
                Intent intent = new Intent(mContext, GroupCreateActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                dismiss();
            }
        });
        // This row follows the same launch, transition and dismiss sequence as the create row, but
        // for the QR scan screen.
        rl_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ScanQRCodeActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                dismiss();
            }
        });

        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

}
