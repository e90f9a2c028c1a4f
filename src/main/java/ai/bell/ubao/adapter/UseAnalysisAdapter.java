/*
 * Shows usage-analysis message records as rows with a relative day and clock time, a month-day
 * date, a title, a summary and an unread dot. getView formats the create time through getShowTime,
 * which joins a day label to the clock text built by getTime from computeHourTime and
 * computeMinuteTime. It formats the notification date through getShowDate. Unread records, whose
 * read flag is "0", show the dot and pass their id to the hosting UseAnalysisMsgActivity, so the
 * adapter must be built with that activity as its context. A date that fails to parse is logged
 * and yields empty text instead of an exception.
 */
package ai.bell.ubao.adapter;

import ai.bell.ubao.R;
import ai.bell.ubao.model.UseAnalysisModel;
import ai.bell.ubao.ui.UseAnalysisMsgActivity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @describe : 使用情况详情列表
 **/
public class UseAnalysisAdapter extends BaseAdapter{
    /**
     * Used directly by every method, so it must be non-null when the adapter is attached.
     */
    private List<UseAnalysisModel.Records> list = null;
    private Context mContext;

    public UseAnalysisAdapter(Context mContext, List<UseAnalysisModel.Records> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        UseAnalysisModel.Records mContent = list.get(position);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.activity_use_analysis_msg_item, null);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_context = (TextView) view.findViewById(R.id.tv_context);
            viewHolder.tv_more = (TextView) view.findViewById(R.id.tv_more);
            viewHolder.view_msg_circular = view.findViewById(R.id.view_msg_circular);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.tv_time.setText(getShowTime(mContent.getCreateTime()));
        viewHolder.tv_title.setText(mContent.getTitle());
        viewHolder.tv_context.setText(mContent.getSummary());
        viewHolder.tv_date.setText(getShowDate(mContent.getNotificationDate()));
        // Runs on every bind of an unread row, so scrolling the row back into view reports the
        // same id again. The dot's visibility is set in both branches because rows are recycled.
        if (mContent.getRead().equals("0")){
            viewHolder.view_msg_circular.setVisibility(View.VISIBLE);
            ((UseAnalysisMsgActivity)mContext).addReadMsg(mContent.getId());
        }else {
            viewHolder.view_msg_circular.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    final static class ViewHolder {
        TextView tv_time;
        TextView tv_date;
        TextView tv_title;
        TextView tv_context;
        TextView tv_more;
        View view_msg_circular;
    }

    /**
     *将服务器返回的日期转化成 月日
     */
    private String getShowDate(String server_time){
        String show_date = "";

        // Expects a yyyy-MM-dd string; on a parse failure the initial empty string is returned.
        SimpleDateFormat s_sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date server_date = s_sdf.parse(server_time);
            // Date.getMonth is zero-based, hence the +1; a March date gives getMonth 2 and is
            // shown as 3月 followed by the day of the month.
            show_date = server_date.getMonth() + 1 + "月" + server_date.getDate() + "日";
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return show_date;
    }

    /**
     *将服务器返回的日期转化成 类似昨天，具体时间凌晨昨天12:20
     */
    private String getShowTime(String server_time){
        String show_time = "";

        long current_time = Calendar.getInstance().getTimeInMillis();
        SimpleDateFormat s_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat current_sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date server_date = s_sdf.parse(server_time);
            Date current_date = new Date(current_time);
            // Formatting and then parsing with yyyy-MM-dd cuts the current time down to midnight
            // today in the default time zone, so the difference below is measured from the start
            // of today.
            current_time = current_sdf.parse(current_sdf.format(current_date)).getTime();
            //返回天数
            long time = (current_time - server_date.getTime()) / 1000;
            // Only positive differences are divided into whole days. A time after today's midnight
            // stays negative and shows 今天, and a time less than a day before midnight divides to 0
            // and shows 昨天.
            if(time > 0){
                time = time/(3600 * 24);//不足一天返回0，多余一天获取准确的天数
            }

            if (time<0) {
                show_time = "今天";
            }else if (time >= 0 && time < 7) {
                if (time == 0) {
                    show_time = "昨天";
                }else {
                    if (server_date.getDay() == 0) {
                        show_time = "周日";
                    }else if (server_date.getDay() == 1) {
                        show_time = "周一";
                    }else if (server_date.getDay() == 2) {
                        show_time = "周二";
                    }else if (server_date.getDay() == 3) {
                        show_time = "周三";
                    }else if (server_date.getDay() == 4) {
                        show_time = "周四";
                    }else if (server_date.getDay() == 5) {
                        show_time = "周五";
                    }else if (server_date.getDay() == 6) {
                        show_time = "周六";
                    }
                }
            }else {
                // Seven or more days back falls back to the full yyyy-MM-dd date.
                show_time = current_sdf.format(server_date);
            }

            // The clock text is appended after a space, giving for example 昨天 下午03:05.
            show_time = show_time + " " + getTime(server_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return show_time;
    }

    /**
     *服务器返回日期转化成 （上、下）午时间
     */
    private String getTime(String server_time){
        // Parses the same full timestamp a second time; on failure it returns the empty string.
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(server_time);
            if (date.getHours() >= 0 && date.getHours() < 4){
                //00:00-04:00属于凌晨
                time = "凌晨";
            }else if (date.getHours() >= 4 && date.getHours() < 12) {
                //04:00-12:00属于上午
                time = "上午";
            }else if(date.getHours() >= 12 && date.getHours() < 24 ) {
                //12:00-24:00属于下午
                time = "下午";
            }
            // Joins the period label to a zero-padded 12-hour clock, e.g. 15:05 gives 下午03:05 and
            // 00:20 gives 凌晨12:20.
            time = time + computeHourTime(date.getHours()) + ":"  + computeMinuteTime(date.getMinutes());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 使用12小时制计算小时
     */
    private String computeHourTime(int time) {
        String hour;

        // Noon and midnight both become "12", so 12:30 shows as 下午12:30.
        time = time % 12 == 0 ? 12 : time % 12;
        // Pads to two digits, e.g. 3 becomes 03, so the clock keeps a fixed width.
        if (time < 10) {
            hour = "0" + time;
        } else {
            hour = "" + time;
        }

        return hour;
    }

    /**
     * Pads minutes 0 to 9 with a leading zero, e.g. 5 becomes 05.
     */
    private String computeMinuteTime(int time) {
        String minutes;
        if (time < 10) {
            minutes = "0" + time;
        } else {
            minutes = "" + time;
        }
        return minutes;
    }
}
