/*
 * Builds a full-screen bottom popup for one AudioContent item, showing its getN() value as the
 * title together with a play row and a cancel text. The play row starts MusicActivity with the
 * item attached under the extra key "AudioContent" and then dismisses. Cancel, and any touch that
 * reaches the root view, only dismiss. Callers show the popup through showPopupView, which anchors
 * it to the bottom of the given parent.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;
import ai.bell.ubao.model.AudioContent;
import ai.bell.ubao.ui.MusicActivity;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PopupWindowMusicFromBottom extends PopupWindow {

    private View mMenuView;
    public RelativeLayout rl_popupwindow;
    private LinearLayout ll_play;
    private Context mContext;

    private AudioContent audioContent;

    public PopupWindowMusicFromBottom(final Context context, View.OnClickListener itemsOnClick, final AudioContent audioContent) {
        this.mContext = context;
        this.audioContent = audioContent;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_music_more, null);
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        rl_popupwindow = (RelativeLayout) mMenuView.findViewById(R.id.rl_popupwindow);
        ll_play = (LinearLayout) mMenuView.findViewById(R.id.ll_play);
        TextView tvCancel = (TextView) mMenuView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent music_intent = new Intent(context, MusicActivity.class);
                // The item travels under the key "AudioContent", so whatever reads this intent has
                // to use that key.
                music_intent.putExtra("AudioContent", audioContent);
                context.startActivity(music_intent);
                dismiss();
            }
        });
        TextView tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        // The title is read once, here in the constructor, so audioContent must be non-null when
        // the popup is built.
        tv_title.setText(audioContent.getN());
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

        this.setAnimationStyle(R.style.anim_menu_bottombar);
    }

    public void showPopupView(View parent) {

        // Uses bottom gravity with horizontal centering and zero offsets; with MATCH_PARENT width
        // and height the window fills the parent's window, and anim_menu_bottombar supplies the
        // enter and exit animation.
        this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

}
