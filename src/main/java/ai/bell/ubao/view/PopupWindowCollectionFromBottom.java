/*
 * Shows a bottom-anchored menu for one favorite item. The constructor inflates the menu and shows
 * the item's name as its title. It passes clicks on the collect row to the caller's listener and
 * handles play and cancel itself. Play builds an AudioContent from the favorite's id and name and
 * starts MusicActivity with it. Cancel, and any touch that reaches the full-screen root view, only
 * dismiss the popup.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;
import ai.bell.ubao.model.AudioContent;
import ai.bell.ubao.model.FavoriteContent;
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

public class PopupWindowCollectionFromBottom extends PopupWindow {

    private View mMenuView;
    public RelativeLayout rl_popupwindow;
    private LinearLayout ll_play;
    private Context mContext;
    private FavoriteContent favoriteContent;

    public PopupWindowCollectionFromBottom(Context context, View.OnClickListener itemsOnClick, final FavoriteContent favoriteContent){
        mContext = context;
        this.favoriteContent=favoriteContent;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_collect_more, null);
        // Touches that no child consumes reach this root, which fills the window, and close the
        // popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        rl_popupwindow = (RelativeLayout) mMenuView.findViewById(R.id.rl_popupwindow);
        ll_play = (LinearLayout) mMenuView.findViewById(R.id.ll_play);
        mMenuView.findViewById(R.id.ll_collect).setOnClickListener(itemsOnClick);
        TextView tvCancel=(TextView)mMenuView.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The artist is set to an empty string; only the id and the name come from the
                // favorite.
                AudioContent audioContent=new AudioContent();
                audioContent.setArtist("");
                audioContent.setFid(favoriteContent.getfID());
                audioContent.setN(favoriteContent.getName());
                Intent music_intent = new Intent(mContext, MusicActivity.class);
                music_intent.putExtra("AudioContent",audioContent);
                music_intent.putExtra("isCollection",true);
                mContext.startActivity(music_intent);
                // Dismissed only after the activity has been started.
                dismiss();
            }
        });
        TextView tv_title = (TextView)mMenuView.findViewById(R.id.tv_title);
        // The favorite is read here, while constructing, and again on play, so it must not be
        // null.
        tv_title.setText(favoriteContent.getName());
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
