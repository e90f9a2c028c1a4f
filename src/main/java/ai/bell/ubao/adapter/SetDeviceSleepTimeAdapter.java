/*
 * Lists sleep-time options in minutes, taken from the int array given at construction, and marks
 * the one equal to the current sleep time. Labels are built in Simplified Chinese and converted to
 * Traditional Chinese when the Taiwan language is set. Tapping a row passes its minutes value to
 * DeviceInfoActivity.setDeviceSleepTime. The context must be that activity.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.ui.DeviceInfoActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.unisound.unikar.karlibrary.util.SharedPreferencesUtils;
import com.unisound.unikar.karlibrary.util.Utils;

public class SetDeviceSleepTimeAdapter extends BaseAdapter {
    
    private int[] timeList;
    private Context context;
    /**
     * Fixed at construction, so the check mark only moves if the adapter is rebuilt with a new
     * value.
     */
    private int current_sleep_time;

    public SetDeviceSleepTimeAdapter(Context context, int timeList[], int current_sleep_time) {
        super();
        this.context = context;
        this.timeList = timeList;
        this.current_sleep_time = current_sleep_time;
    }

    @Override
    public int getCount() {
        return timeList.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_device_sleep_time, parent, false);
        final int time = timeList[position];

        final ImageView iv_select = (ImageView) view.findViewById(R.id.iv_select);
        if (current_sleep_time == time){
            iv_select.setImageResource(R.drawable.device_icon_select2);
        }else{
            iv_select.setImageResource(R.drawable.device_icon_1);
        }
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        String title="";
        // The value 10 gets the "recommended" suffix, -1 means never sleep, and any other value is
        // shown as that many minutes.
        if (time==10){
            title=time+"分钟（推荐）";
        }else if (time==-1){
            title="不休眠";
        }else{
            title=time+"分钟";
        }
        if (SharedPreferencesUtils.isTWLanguage(context)){
            title= Utils.s2t(title);
        }
        tv_time.setText(title);



        //设置休眠时间
        view.findViewById(R.id.rl_info).setOnClickListener(new View.OnClickListener() {
            // The cast requires the context to be a DeviceInfoActivity, or the tap throws
            // ClassCastException.
            @Override
            public void onClick(View view1) {
                 ((DeviceInfoActivity) context).setDeviceSleepTime(time);
            }
        });
        View view_line=view.findViewById(R.id.view_line);
        // The last row hides its divider so no line is drawn below the list's final entry.
        if (position==timeList.length-1){
            view_line.setVisibility(View.GONE);
        }else{
            view_line.setVisibility(View.VISIBLE);
        }

        return view;
    }


}
