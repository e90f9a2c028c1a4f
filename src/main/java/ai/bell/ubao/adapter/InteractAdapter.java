/*
 * Shows a history list of UdidMoment question-and-answer entries. Each row has a time, the asker's
 * name and avatar, the question and the answer. A date header appears only when an entry's
 * hour-level time string differs from the previous entry's. Rows are reused through a ViewHolder
 * kept in the view tag. Tapping an answer whose last line was cut short opens a full-screen
 * PopupWindow with the whole question and a scrollable answer. That popup is kept in
 * mDetailPopBottom so its close handlers can dismiss it.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.UdidMoment;
import ai.bell.ubao.util.ImageLoaderUtils;
import ai.bell.ubao.util.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

public class InteractAdapter extends BaseAdapter {
    //显示列表
    private List<UdidMoment> list;
    private Context mContext;
    /**
     * Holds the most recently shown popup. Each showDetailPop replaces it, and the close handlers
     * read the field when they run, so they always dismiss the latest one.
     */
    PopupWindow mDetailPopBottom;
    public InteractAdapter(Context mContext, List<UdidMoment> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike the other list adapters here, this returns the entry itself, not the position.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        UdidMoment mContent = list.get(position);
        ViewHolder viewHolder;
        // A new row builds and tags a holder; a reused row fetches it from the tag instead of
        // calling findViewById again.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.fragment_chat_history_item, null);
            viewHolder.tv_day = (TextView) view.findViewById(R.id.tv_day);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_question = (TextView) view.findViewById(R.id.tv_question);
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.img_user_avatar = (ImageView) view.findViewById(R.id.img_user_avatar);
            viewHolder.tv_anwser = (TextView) view.findViewById(R.id.tv_anwser);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Visibility is set in both branches because a reused view may still hold the previous
        // row's setting.
        if(isShowDay(position)){
            viewHolder.tv_day.setVisibility(View.VISIBLE);
            // The header text is formatted with longToDateStr, while isShowDay decides by
            // comparing longToHourStr strings of neighbouring entries.
            viewHolder.tv_day.setText(Utils.longToDateStr(mContent.getTime()));
        }else{
            viewHolder.tv_day.setVisibility(View.GONE);
        }
        viewHolder.tv_time.setText(Utils.hourTominuteStr(mContent.getTime()));
        viewHolder.tv_question.setText(mContent.getReq());
        viewHolder.tv_anwser.setText(mContent.getResp());
        viewHolder.tv_name.setText(mContent.getNickname());
        ImageLoaderUtils.getInstance().getImgFromNetByUrl(
                mContent.getUri(), viewHolder.img_user_avatar,
                R.drawable.device_icon);
        // A new listener on every bind captures the current entry, so a reused view never opens
        // the old row's content.
        viewHolder.tv_anwser.setOnClickListener(new ViewClick(mContent));
        return view;
    }
    static final class ViewHolder {
        //日期
        TextView tv_day;
        //时间
        TextView tv_time;
        //提问
        TextView tv_question;
        //昵称
        TextView tv_name;
        //头像
        ImageView img_user_avatar;
        //回答
        TextView tv_anwser;
    }
    /**
     * 判断是否显示日期：第一条，或与上一条的时间不同时显示
     */
    private boolean isShowDay(int position) {
        // Grouping depends on adjacent order only. For example, entries whose hour strings read A,
        // A, B, A show headers at positions 0, 2 and 3, because the string is compared only with
        // the entry just before it.
        boolean isShow = true;
        if(position==0){
            isShow = true;
        }else{
                // Here position is at least 1, so position-1 is a valid index.
                String pTime = Utils.longToHourStr(list.get(position-1).getTime());
                String nTime = Utils.longToHourStr(list.get(position).getTime());
                if(pTime.equals(nTime)){
                    isShow = false;
                }else{
                    isShow = true;
                }
        }
        return isShow;
    }
    /**
     * 点击回答，内容被省略时弹窗显示完整对话
     *
     */
    class ViewClick implements View.OnClickListener {
        private UdidMoment mContent;
        public ViewClick(UdidMoment mContent) {
            this.mContent = mContent;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_anwser:
                    TextView tv = (TextView) view;
                    // getLayout returns null until the text has been laid out, and then the tap
                    // does nothing.
                    Layout layout = tv.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            // An ellipsis count above zero on the last line means the answer was
                            // cut short. Only then does the popup open; an answer that fits shows
                            // nothing.
                            if (layout.getEllipsisCount(lines - 1) > 0) {
                                showDetailPop(view, mContent);
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void showDetailPop(View v, UdidMoment mContent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_interact_detail, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        TextView tv_anwser = (TextView) view.findViewById(R.id.tv_anwser);
        TextView tv_question = (TextView) view.findViewById(R.id.tv_question);

        tv_anwser.setText(mContent.getResp());
        // The movement method lets a long answer scroll inside the popup.
        tv_anwser.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_question.setText(mContent.getReq());
        mDetailPopBottom = new PopupWindow(view);
        //点击✖，取消弹窗
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDetailPopBottom.dismiss();
            }
        });
        // A touch reaching the content root dismisses the popup and is consumed. tvCancel has its
        // own click listener that also dismisses it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mDetailPopBottom.dismiss();
                return true;
            }
        });
        //设置宽高
        mDetailPopBottom.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mDetailPopBottom.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置可触发
        mDetailPopBottom.setTouchable(true);
        mDetailPopBottom.setFocusable(true);
        // A background drawable is set below so the window can react to outside touches.
        mDetailPopBottom.setOutsideTouchable(true);
        // 透明背景
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        mDetailPopBottom.setBackgroundDrawable(dw);
        mDetailPopBottom.setAnimationStyle(R.style.Animations_GrowFromBottom);
        // 在屏幕底部居中显示
        mDetailPopBottom.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
