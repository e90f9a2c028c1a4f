/*
 * Shows a full-screen bottom popup that lists alarm items, each with a checked or unchecked icon,
 * and lets the user flip an item's checked state by tapping its row. The constructor puts clones
 * of the given items into alarmDatas. MyAdapter renders that list and the row click handler
 * changes it, so the caller's own items are left alone while getAlarmDatas hands back the edited
 * list. One listener from the caller serves both the cancel and confirm buttons, and a touch that
 * reaches the root view dismisses the popup.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;
import ai.bell.ubao.model.AlarmEditItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowFromBottomAlarmEdit extends PopupWindow {

    private View mMenuView;
    private Context mContext;
    private MyAdapter mMyAdapter;

    /**
     * The popup owns this list and shares it by reference with MyAdapter; each row tap flips a
     * flag here, so it always holds the current edits.
     */
    public List<AlarmEditItem> alarmDatas;

    public ListView lv_alarm_content_edit;
    public Button btn_alarm_edit_confirm;
    public Button btn_alarm_edit_cancel;

    public PopupWindowFromBottomAlarmEdit(Context context, List<AlarmEditItem> datas,
                                          View.OnClickListener cancelAndConfirmOnClick) {
        this.mContext = context;

        // A null argument gives an empty list and so an empty ListView; otherwise each entry is
        // the result of clone() on the caller's item, so toggling acts on those results rather
        // than on the items passed in.
        alarmDatas = new ArrayList<>();
        if (datas != null) {
            for (AlarmEditItem item : datas) {
                alarmDatas.add(item.clone());
            }
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_window_from_bottom_alarm_edit, null);
        // Any touch delivered to the root view closes the popup, and returning true consumes the
        // touch.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        lv_alarm_content_edit = (ListView) mMenuView.findViewById(R.id.lv_alarm_content_edit);
        btn_alarm_edit_confirm = (Button) mMenuView.findViewById(R.id.btn_alarm_edit_confirm);
        btn_alarm_edit_cancel = (Button) mMenuView.findViewById(R.id.btn_alarm_edit_cancel);
        // Both buttons share one listener, so that listener has to tell cancel from confirm by the
        // view it receives.
        mMenuView.findViewById(R.id.btn_alarm_edit_cancel).setOnClickListener(cancelAndConfirmOnClick);
        mMenuView.findViewById(R.id.btn_alarm_edit_confirm).setOnClickListener(cancelAndConfirmOnClick);

        mMyAdapter = new MyAdapter(alarmDatas);
        lv_alarm_content_edit.setAdapter(mMyAdapter);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);

        this.setAnimationStyle(R.style.anim_menu_bottombar);
    }

    public List<AlarmEditItem> getAlarmDatas() {
        return alarmDatas;
    }

    public class MyAdapter extends BaseAdapter {

        private List<AlarmEditItem> datas;

        public MyAdapter(List<AlarmEditItem> data) {
            this.datas = data;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The found child views are cached in the row's tag, so findViewById runs only when a
            // new row is inflated.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.popup_window_from_bottom_alarm_edit_listitem, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_alarm_edit_pop_item);
                viewHolder.state = (ImageView) convertView.findViewById(R.id.iv_alarm_edit_pop_item);
                viewHolder.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The shown name goes through Utils.s2t only when SharedPreferencesUtils.isTWLanguage
            // reports true; the stored name is not changed.
            if (SharedPreferencesUtils.isTWLanguage(mContext)) {
                viewHolder.name.setText(Utils.s2t(datas.get(position).getName()));
            } else {
                viewHolder.name.setText(datas.get(position).getName());
            }
            if(datas.get(position).isChecked()){
                viewHolder.state.setImageResource(R.drawable.device_icon_select2);
            }else{
                viewHolder.state.setImageResource(R.drawable.device_icon_select1);
            }
            // The listener is set again on every bind because a recycled row may now show another
            // position, and it captures this call's position. Example: tapping row 2 while it is
            // unchecked sets item 2 checked, and notifyDataSetChanged redraws that row with
            // device_icon_select2.
            viewHolder.rl_time
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alarmDatas.get(position).setChecked(!alarmDatas.get(position).isChecked());
                            mMyAdapter.notifyDataSetChanged();
                        }
                    });
            return convertView;
        }

    }

    class ViewHolder {
        TextView name;
        ImageView state;
        RelativeLayout rl_time;
    }

}
