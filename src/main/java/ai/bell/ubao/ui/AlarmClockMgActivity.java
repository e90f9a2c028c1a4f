/*
 * Lists the alarms of one device, named by the udid extra, and lets the user switch each one on or
 * off, open it in AlarmClockEditerActivity, add new alarms and delete several at once. A list
 * request's reply is kept in mAlarmInfoBean and turned by initData into sorted AlarmEditMgItem
 * rows in alarmEditMgDatas, followed by one empty item that MyAdapter leaves out. Countdown texts
 * come from the clock difference to now plus whole days to the next ring, and a handler refreshes
 * them every 30 seconds once a list has loaded. The list is fetched again after the editor
 * returns, after successful switch or delete replies, and when receivedMsg gets id 1009 or 1010.
 * Edit mode, entered from the header icon, swaps switches for delete controls and collects removed
 * ids until the complete button sends them; one callback handles all three request types by tag.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.AlarmEditMgItem;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.util.ComparatorAlarm;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.karlibrary.model.AlarmInfoBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class AlarmClockMgActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout ll_alarm_no_data;
    private LinearLayout btn_back;
    private TextView text_title;
    private ImageView img_right;
    private TextView text_right;
    private Context mContext;
    private RelativeLayout rl_alarm_data;
    private Button btnAlarmClockMusicNoData;
    ListView lv_alarm_content;
    private MyAdapter myAdapter;
    /**
     * Rows bound by MyAdapter, built by initData from the last list reply. After a non-empty load
     * its last element is an empty item: getCount leaves it out, updateDate skips it and the
     * edit-mode rebuilds append it again. initData only appends, so every reload must clear this
     * list first.
     */
    private List<AlarmEditMgItem> alarmEditMgDatas;

    /**
     * Last list reply accepted in onResponse, either a success or error 3018. editAlarm looks up
     * the alarm to change in it, writes the new open state onto that cached bean and sends the
     * bean.
     */
    private AlarmInfoBean mAlarmInfoBean;
    /**
     * Request tags: the same string marks the request for cancelTag in onDestroy and tells
     * okCallBack which reply it is handling.
     */
    private final String SEARCH_ALARM_LIST = "search_alarm_list";
    public static final String EDIT_ALARM_BY_ID = "edit_alarm_by_id";
    private static final String DELETE_ALARM = "delete_alarm";

    /**
     * True between entering and leaving edit mode; only then does a row tap open the editor for
     * that row.
     */
    private boolean isAlarmEditing = false;
    private String udid;

    private int currentItem = -1;
    /**
     * Set by initData: true when the rebuilt list has at least one alarm. The edit-mode switches
     * use it to choose between the list area and the empty-state area.
     */
    private boolean isDataShow = false;
    /**
     * Ids removed in edit mode and not yet sent. Each id is both key and value, so the same id is
     * held once. Cleared each time edit mode is entered and sent as one request by deleteAlarm.
     */
    private Map<String, String> delete_alarm = new HashMap<String, String>();
    /**
     * Extra key under which onItemClick passes the chosen row to the editor.
     */
    public static final String INTENT_PARAMETER_TAG = "datas";
    /**
     * Request codes given to the editor. onActivityResult reloads whatever the request or result
     * code, so these values do not change what happens on return.
     */
    public static final int REQUEST_CODE_START_ALARM_EDIT = 1000;
    public static final int REQUEST_CODE_START_ALARM_EDIT_ADD = 1002;
    public static final int RESULT_CODE_START_ALARM_EDIT = 1001;
    public static final int RESULT_CODE_START_ALARM_EDIT_ADD = 1003;
    public static final int RESULT_CODE_START_ALARM_EDIT_DELETE = 1004;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            udid = intent.getStringExtra("udid");
        }
        mContext = this;
        // The screen's own layout is inflated and added, filling both directions, into the rl_body
        // container already among the activity's views; initView can look up this layout's views
        // only after this.
        View contentView = getLayoutInflater().inflate(
                R.layout.activity_alarm_clock_nomal, null);
        RelativeLayout layoutBody = (RelativeLayout) AlarmClockMgActivity.this
                .findViewById(R.id.rl_body);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutBody.addView(contentView, params);
        initView();
        // The first list request goes out after initView, since its reply fills the adapter and
        // toggles views that initView looks up.
        getAlarmList(udid);
    }

    /**
     * Turns mAlarmInfoBean's alarm list into rows appended to alarmEditMgDatas, then shows either
     * the list or the empty-state view. A missing result or an empty alarm list adds no rows and
     * leads to the empty state.
     */
    private void initData() {
        if (mAlarmInfoBean != null
                && mAlarmInfoBean.getResult() != null) {
            List<AlarmInfoBean.ResultBean.AlarmClockListBean> datas = mAlarmInfoBean
                    .getResult().getAlarmClockList();
            if (datas != null
                    && datas.size() > 0) {
                for (int i = 0; i < datas.size(); i++) {
                    AlarmEditMgItem item = new AlarmEditMgItem();
                    item.setRingMusicName(datas.get(i).getRingAudioName());
                    // Only an isOpen of 1 counts as on; every other value shows the row as off.
                    if (datas.get(i).getIsOpen() == 1) {
                        item.setChecked(true);
                    } else {
                        item.setChecked(false);
                    }
                    item.setShowDeleteView(false);
                    int times = datas.get(i).getRepeatTimes();
                    item.setRepeatTimes(times);
                    // Day numbers 0 to 6 are stored as weekday names; an empty list marks a
                    // one-shot alarm everywhere else in this class.
                    item.setWeekDays(numberToWeekString(datas.get(i).getWeekList()));
                    Date date = null;
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        date = formatter.parse(datas.get(i).getExpireTime());
                        System.out.print("data getHours = " + date.getHours() + " ; "
                                + date.getMinutes());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The hour is in 0-23, so 12-23 count as afternoon (下午) and 0-11 as morning
                    // (上午). When the time fails to parse, no label is set.
                    if (date != null) {
                        if (date.getHours() >= 12) {
                            item.setAmOrPm("下午");
                        } else {
                            item.setAmOrPm("上午");
                        }
                    }
                    item.setAlarmClockTime(datas.get(i).getExpireTime());
                    Log.e("dbg123456", "datas.get(i).getExpireTime() = " + datas.get(i).getExpireTime());
                    item.setMusicId(datas.get(i).getRingAudioId());
                    item.setMark(datas.get(i).getLabel());
                    item.setAlarmClockId("" + datas.get(i).getAlarmClockId());

                    // Countdown text built from the parsed clock time and the numeric day list; it
                    // is stored only when the day list is present and the text is not empty.
                    String timeDo = getAlarmTimeDo(date, datas.get(i).getWeekList());
                    if (datas.get(i).getWeekList() != null
                            && !TextUtils.isEmpty(timeDo)) {
                        item.setCountdownTimer(timeDo);
                    }
                    // A one-shot alarm whose time is at or before now is shown as off even if the
                    // server reports it open; updateDate repeats this check every 30 seconds.
                    if (datas.get(i).getWeekList() != null
                            && datas.get(i).getWeekList().size() == 0
                            && isTimeout(datas.get(i).getExpireTime())) {
                        item.setChecked(false);
                    }
                    alarmEditMgDatas.add(item);
                }
            }
        }
        // Rows are sorted before the empty item is appended, so that item stays last whatever
        // order ComparatorAlarm gives the rest.
        if (alarmEditMgDatas != null
                && alarmEditMgDatas.size() > 0) {
            isDataShow = true;
            ComparatorAlarm comparator = new ComparatorAlarm();
            Collections.sort(alarmEditMgDatas, comparator);
            // trailing empty item acts as a placeholder at the end of the list
            alarmEditMgDatas.add(new AlarmEditMgItem());
        } else {
            isDataShow = false;
        }
        // With rows, the edit icon appears and the complete text is hidden; the adapter is told to
        // redraw only in this branch.
        if (!isDataShow) {
            rl_alarm_data.setVisibility(View.GONE);
            ll_alarm_no_data.setVisibility(View.VISIBLE);
            img_right.setVisibility(View.GONE);
            text_right.setVisibility(View.GONE);
        } else {
            img_right.setVisibility(View.VISIBLE);
            text_right.setVisibility(View.GONE);
            rl_alarm_data.setVisibility(View.VISIBLE);
            ll_alarm_no_data.setVisibility(View.GONE);
            myAdapter.notifyDataSetChanged();
        }
    }

    // Countdown text until the alarm next rings
    private String getAlarmTimeDo(Date date, List<Integer> datas) {
        Date now = new Date();
        String str = "";
        if (date != null) {
            // Only the clock parts are compared; the calendar date is ignored here and handled by
            // the day prefix below. Negative differences wrap to the next day: alarm 07:30 at
            // 22:10 gives -15 h and 20 min, which becomes 9 h 20 min.
            int hours = date.getHours() - now.getHours();
            int minutes = date.getMinutes() - now.getMinutes();
            if (hours == 0) {
                // Same hour with the minute not yet passed gives the minutes-only text, so an
                // alarm at the current minute reads as 0 minutes.
                if (minutes >= 0) {
                    str = String.format(getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                } else {
                    // Same hour with the minute passed means almost a day: alarm 08:10 at 08:30
                    // gives -20 min, shown as 23 h 40 min.
                    hours = 23;
                    minutes += 60;
                    if (minutes >= 60) {
                        minutes = 59;
                    }
                    str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                }
            } else if (hours > 0) {
                // A later hour gives hours and minutes, or the hours-only text when the minutes
                // are equal.
                if (minutes > 0) {
                    str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                }
                if (minutes == 0) {
                    str = String.format(getResources().getString(R.string.alarm_clock_no_hours), "" + hours);
                }
                // A negative minute borrows one hour: alarm 10:05 at 08:50 gives 2 h and -45 min,
                // then 1 h 15 min. Alarm 09:05 at 08:50 borrows down to 0 h 15 min and uses the
                // minutes-only text.
                if (minutes < 0) {
                    hours -= 1;
                    minutes += 60;
                    if (minutes >= 60) {
                        minutes = 59;
                    }

                    if (hours > 0) {
                        str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                    } else {
                        str = String.format(getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                    }
                }
            } else if (hours < 0) {
                // An earlier hour rings tomorrow, so 24 is added; since the alarm hour is below
                // the current hour, the result is 1 to 23.
                hours += 24;
                if (hours >= 24) {
                    hours = 23;
                }
                if (minutes > 0) {
                    if (hours > 0) {
                        str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                    } else {
                        str = String.format(getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                    }
                }
                if (minutes == 0 && hours > 0) {
                    str = String.format(getResources().getString(R.string.alarm_clock_no_hours), "" + hours);
                }
                // With one hour left and a negative minute, borrowing leaves only minutes: alarm
                // 00:10 at 23:40 gives -23 h and -30 min, then 1 h, then 30 min.
                if (minutes < 0 && hours > 0) {
                    if (hours == 1) {
                        minutes += 60;
                        if (minutes >= 60) {
                            minutes = 59;
                        }
                        str = String.format(getResources().getString(R.string.alarm_clock_no_minutes), "" + minutes);
                    } else {
                        hours -= 1;
                        minutes += 60;
                        if (minutes >= 60) {
                            minutes = 59;
                        }
                        str = String.format(getResources().getString(R.string.alarm_clock_domain), "" + hours, "" + minutes);
                    }
                }
            }
        }
        // Repeating alarms get a whole-day count prefixed with 天 (day). When the alarm time is
        // still ahead today and today is a listed day it rings today, so the text is returned
        // without a prefix.
        if (datas.size() > 0) {
            int hours = date.getHours() - now.getHours();
            int minutes = date.getMinutes() - now.getMinutes();
            int days = getDaysBetween(datas);
            // Otherwise getDaysBetween counts to the next listed day, and one is taken off when
            // the time already passed today because the hour text already runs past midnight.
            // Example: today Wednesday (3), days [1,5], alarm 07:00 at 09:00 gives 22 h text and 2
            // days to Friday, minus 1, so 1天 before the 22 h.
            if (hours >= 0 && (hours != 0 || minutes > 0)) {
                if (datas.indexOf(getDaysId()) != -1) {
                    return str;
                }
            } else {
                days -= 1;
            }
            if (days > 0) {
                str = days + "天" + str;
            }
        } else {
            // One-shot alarms use the whole days between now and their stored timestamp,
            // truncated; an expire time 3 days 2 hours ahead gives 3, and a past time adds no
            // prefix.
            int days = getDiscrepantDays(now, date);
            if (days > 0) {
                str = days + "天" + str;
            }
        }
        return str;
    }

    // Next ring time as a "yyyy-MM-dd HH:mm:ss" string
    private String getAlarmTimeDo(String date_time, List<Integer> datas) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = formatter.parse(date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date now = new Date();
        // Seconds from now to the next ring, built with the same clock-difference cases as the
        // text version above.
        long expireTime = 0;
        if (date != null) {
            int hours = date.getHours() - now.getHours();
            int minutes = date.getMinutes() - now.getMinutes();
            // Same hour: a later minute rings within this hour; at or before the current minute it
            // rings tomorrow, so -20 min gives 23 h 40 min.
            if (hours == 0) {
                if (minutes > 0) {
                    expireTime = minutes * 60;
                } else {
                    // the same hour and minute as now rings a full day later
                    minutes += 60;
                    expireTime = 23 * 60 * 60 + minutes * 60;
                }
            } else if (hours > 0) {
                if (minutes > 0) {
                    expireTime = hours * 60 * 60 + minutes * 60;
                }
                if (minutes == 0) {
                    expireTime = hours * 60 * 60;
                }
                // Borrowing as in the text version: 2 h and -45 min become 1 h 15 min, 4500
                // seconds.
                if (minutes < 0) {
                    hours -= 1;
                    minutes += 60;
                    if (minutes >= 60) {
                        minutes = 59;
                    }

                    if (hours > 0) {
                        expireTime = hours * 60 * 60 + minutes * 60;
                    } else {
                        expireTime = minutes * 60;
                    }
                }
            } else if (hours < 0) {
                // An earlier hour wraps to tomorrow: alarm 07:10 at 22:40 gives -15 h, so 9 h, and
                // -30 min borrows to 8 h 30 min, 30600 seconds.
                hours += 24;
                if (hours >= 24) {
                    hours = 23;
                }
                if (minutes > 0) {
                    if (hours > 0) {
                        expireTime = hours * 60 * 60 + minutes * 60;
                    } else {
                        expireTime = minutes * 60;
                    }
                }
                if (minutes == 0 && hours > 0) {
                    expireTime = hours * 60 * 60;
                }
                if (minutes < 0 && hours > 0) {
                    if (hours == 1) {
                        minutes += 60;
                        if (minutes >= 60) {
                            minutes = 59;
                        }
                        expireTime = minutes * 60;
                    } else {
                        hours -= 1;
                        minutes += 60;
                        if (minutes >= 60) {
                            minutes = 59;
                        }
                        expireTime = hours * 60 * 60 + minutes * 60;
                    }
                }
            }
        }
        // Repeating alarms: if the time is still ahead today and today is listed, the result is
        // now plus the seconds above. Otherwise whole days to the next listed day are added, less
        // one when the time already passed today because the seconds already run past midnight.
        if (datas.size() > 0) {
            int hours = date.getHours() - now.getHours();
            int minutes = date.getMinutes() - now.getMinutes();
            int days = getDaysBetween(datas);
            if (hours >= 0 && (hours != 0 || minutes > 0)) {
                if (datas.indexOf(getDaysId()) != -1) {
                    // The seconds of the current time carry into the result: at 08:30:15 an alarm
                    // of 09:00 gives 1800 s and so 09:00:15.
                    Date d = new Date(now.getTime() + expireTime * 1000);
                    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    return sd.format(d);
                }
            } else {
                days -= 1;
            }
            if (days > 0) {
                expireTime += days * 24 * 60 * 60;
            }
        } else {
            int days = getDiscrepantDays(now, date);
            if (days > 0) {
                expireTime += days * 24 * 60 * 60;
            }
        }
        // One-shot alarms add the whole days up to their stored date; the time of day still comes
        // from the clock difference.
        Date d = new Date(now.getTime() + expireTime * 1000);
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sd.format(d);
    }

    /**
     * Whole days from dateStart to dateEnd, truncated toward zero: 2 days 5 hours gives 2, 23
     * hours gives 0, and an end before the start gives 0 or a negative count.
     */
    private int getDiscrepantDays(Date dateStart, Date dateEnd) {
        long diff = dateEnd.getTime() - dateStart.getTime();
        return (int) (diff / 1000 / 60 / 60 / 24);
    }

    /**
     * Days from today to the first listed day after today, in list order. When no day is later, it
     * wraps to the earliest day of the next week. For example, today Friday (5) with list [1,3]
     * gives 1-5+7=3, and with [1,0] it gives 0-5+7=2. Today itself counts as 0 here, so a list
     * holding only today gives 7. An empty list throws.
     */
    private int getDaysBetween(List<Integer> datas) {
        int current_day = getDaysId();
        int between = 0;
        for (Integer item : datas) {
            between = item - current_day;
            if (between > 0) {
                return between;
            }
        }
        if (between <= 0) {
            between = Collections.min(datas) - current_day + 7;
        }
        return between;
    }

    /**
     * Maps day numbers 0 (Sunday) to 6 (Saturday) to weekday names in list order; numbers outside
     * 0 to 6 are dropped.
     */
    private ArrayList<String> numberToWeekString(List<Integer> datas) {
        ArrayList<String> data = new ArrayList<String>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i) == 0) {
                data.add("周日");
            }
            if (datas.get(i) == 1) {
                data.add("周一");
            }
            if (datas.get(i) == 2) {
                data.add("周二");
            }
            if (datas.get(i) == 3) {
                data.add("周三");
            }
            if (datas.get(i) == 4) {
                data.add("周四");
            }
            if (datas.get(i) == 5) {
                data.add("周五");
            }
            if (datas.get(i) == 6) {
                data.add("周六");
            }
        }
        return data;
    }

    /**
     * Inverse of numberToWeekString: names become 0 to 6 in list order, and any other string is
     * dropped.
     */
    private List<Integer> weekToNumberString(ArrayList<String> datas) {
        List<Integer> data = new ArrayList<Integer>();
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).equals("周日")) {
                data.add(0);
            }
            if (datas.get(i).equals("周一")) {
                data.add(1);
            }
            if (datas.get(i).equals("周二")) {
                data.add(2);
            }
            if (datas.get(i).equals("周三")) {
                data.add(3);
            }
            if (datas.get(i).equals("周四")) {
                data.add(4);
            }
            if (datas.get(i).equals("周五")) {
                data.add(5);
            }
            if (datas.get(i).equals("周六")) {
                data.add(6);
            }
        }
        return data;
    }

    /**
     * Creates the row list and adapter and wires the header, empty-state and create buttons to
     * clickListener. These must exist before any list reply arrives. The list area starts visible;
     * initData switches to the empty-state view after a load with no alarms.
     */
    private void initView() {
        alarmEditMgDatas = new ArrayList<AlarmEditMgItem>();
        myAdapter = new MyAdapter();
        lv_alarm_content = (ListView) findViewById(R.id.lv_alarm_content);
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(
                R.layout.activity_alarm_clock_item, null, false);
        LinearLayout ll_alarm_item_content_last = (LinearLayout) convertView.findViewById(R.id.ll_alarm_item_content_last);
        ImageView iv_alarm_clock_delete = (ImageView) convertView.findViewById(R.id.iv_alarm_clock_delete);
        iv_alarm_clock_delete.setVisibility(View.GONE);
        ll_alarm_item_content_last.setVisibility(View.VISIBLE);
        lv_alarm_content.setOnItemClickListener(this);
        lv_alarm_content.setAdapter(myAdapter);
        // The header's back button and right area are made visible; the right area holds both the
        // edit icon and the complete text, and the code shows one of them at a time.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.alarm_clock_nomal_title));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        img_right = (ImageView) findViewById(R.id.img_right);
        text_right = (TextView) findViewById(R.id.text_right);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.icon_edit);
        img_right.setOnClickListener(clickListener);
        text_right.setOnClickListener(clickListener);
        btnAlarmClockMusicNoData = (Button) findViewById(R.id.btnAlarmClockMusicNoData);
        btnAlarmClockMusicNoData.setOnClickListener(clickListener);
        rl_alarm_data = (RelativeLayout) findViewById(R.id.rl_alarm_data);
        ll_alarm_no_data = (LinearLayout) findViewById(R.id.ll_alarm_no_data);
        findViewById(R.id.iv_create).setOnClickListener(clickListener);
        rl_alarm_data.setVisibility(View.VISIBLE);
        ll_alarm_no_data.setVisibility(View.GONE);
    }

    /**
     * Reloads the list when a message with id 1009 or 1010 arrives. A message that is not a JSON
     * object or has no id is caught and leaves id at -1, so it is ignored.
     */
    @Override
    protected void receivedMsg(String message) {
        int id = -1;
        try {
            JsonParser parse = new JsonParser();
            JsonObject json = (JsonObject) parse.parse(message);
            id = json.get("id").getAsInt();
        } catch (Exception ex) {
        }
        if (id == 1009
                || id == 1010) {
            getAlarmList(udid);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list, switch and delete requests are cancelled, so no late reply loads the list
        // again. Removing message 1000 stops the 30-second refresh loop from running after destroy.
        OkHttpUtils.getInstance().cancelTag(SEARCH_ALARM_LIST);
        OkHttpUtils.getInstance().cancelTag(EDIT_ALARM_BY_ID);
        OkHttpUtils.getInstance().cancelTag(DELETE_ALARM);
        handler.removeMessages(1000);
    }

    /**
     * Back closes the screen; the edit icon enters edit mode after forgetting earlier pending
     * deletions; the complete text sends them; both create buttons open the editor with only the
     * udid, so it starts a new alarm.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;
                case R.id.img_right:
                    delete_alarm.clear();
                    updateViewState();
                    break;
                case R.id.text_right:
                    deleteAlarm();
                    break;
                case R.id.btnAlarmClockMusicNoData:
                    Intent connect_intent = new Intent(AlarmClockMgActivity.this, AlarmClockEditerActivity.class);
                    connect_intent.putExtra("udid", udid);
                    startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
                    break;
                case R.id.iv_create:
                    Intent add_intent = new Intent(AlarmClockMgActivity.this, AlarmClockEditerActivity.class);
                    add_intent.putExtra("udid", udid);
                    startActivityForResult(add_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Enters edit mode: the edit icon gives way to the complete text and each remaining row shows
     * its delete control. A row is kept only when its id is non-empty, and after sorting an empty
     * item is appended again, even when no alarms remain.
     */
    private void updateViewState() {
        img_right.setVisibility(View.GONE);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getResources().getString(R.string.alarm_clock_nomal_complete));
        List<AlarmEditMgItem> datas = new ArrayList<AlarmEditMgItem>();
        for (AlarmEditMgItem item : alarmEditMgDatas) {
            if (!TextUtils.isEmpty(item.getAlarmClockId())) {
                item.setShowDeleteView(true);
                datas.add(item);
            }
        }
        alarmEditMgDatas.clear();
        alarmEditMgDatas.addAll(datas);
        ComparatorAlarm comparator = new ComparatorAlarm();
        Collections.sort(alarmEditMgDatas, comparator);
        alarmEditMgDatas.add(new AlarmEditMgItem());
        myAdapter.notifyDataSetChanged();
        // From here on, row taps open the editor for the tapped alarm.
        isAlarmEditing = true;
        // With no alarms the empty-state view stays, but the complete text is shown so edit mode
        // can still be left through deleteAlarm.
        if (!isDataShow) {
            rl_alarm_data.setVisibility(View.GONE);
            ll_alarm_no_data.setVisibility(View.VISIBLE);
            img_right.setVisibility(View.GONE);
            text_right.setVisibility(View.VISIBLE);
        } else {
            rl_alarm_data.setVisibility(View.VISIBLE);
            ll_alarm_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves edit mode without sending anything, which deleteAlarm does when no rows were removed.
     * Rows show their switch again, and the list is filtered, sorted and closed with an empty item
     * as in updateViewState.
     */
    private void completeViewEdit() {
        text_right.setVisibility(View.GONE);
        img_right.setVisibility(View.VISIBLE);
        img_right.setImageResource(R.drawable.icon_edit);
        List<AlarmEditMgItem> datas = new ArrayList<AlarmEditMgItem>();
        for (AlarmEditMgItem item : alarmEditMgDatas) {
            if (!TextUtils.isEmpty(item.getAlarmClockId())) {
                item.setShowDeleteView(false);
                datas.add(item);
            }
        }
        alarmEditMgDatas.clear();
        alarmEditMgDatas.addAll(datas);
        ComparatorAlarm comparator = new ComparatorAlarm();
        Collections.sort(alarmEditMgDatas, comparator);
        alarmEditMgDatas.add(new AlarmEditMgItem());
        myAdapter.notifyDataSetChanged();
        isAlarmEditing = false;
        if (!isDataShow) {
            rl_alarm_data.setVisibility(View.GONE);
            ll_alarm_no_data.setVisibility(View.VISIBLE);
            img_right.setVisibility(View.GONE);
            text_right.setVisibility(View.VISIBLE);
        } else {
            rl_alarm_data.setVisibility(View.VISIBLE);
            ll_alarm_no_data.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否工作日
     *
     * @param alarmDatas
     * @return
     */
    private boolean judgeIsWorkDay(List<String> alarmDatas) {
        for (int i = 0; i < alarmDatas.size(); i++) {
            if ("周六".equals(alarmDatas.get(i))
                    || "周日".equals(alarmDatas.get(i))) {
                return false;
            }
        }
        // True only for exactly five entries with no weekend name; any list holding Saturday or
        // Sunday has already returned false.
        return alarmDatas.size() == 5 ? true : false;
    }

    /**
     * 判断是否周末
     *
     * @param alarmDatas
     * @return
     */
    private boolean judgeIsWeekDay(List<String> alarmDatas) {
        int count = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            if ("周六".equals(alarmDatas.get(i))
                    || "周日".equals(alarmDatas.get(i))) {
                count++;
            }
        }
        return count == 2 && alarmDatas.size() == 2 ? true : false;
    }

    /**
     * 拼接
     *
     * @param alarmDatas
     * @return
     */
    private String listToString(List<String> alarmDatas) {
        // Joins the weekday names with 、. Seven entries give the every-day text and a five-day
        // weekday set gives the workday text; otherwise the trailing separator is removed, so 周一
        // and 周三 become 周一、周三. An empty list gives an empty string.
        StringBuffer sb = new StringBuffer();
        int isCheckedContent = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            sb.append(alarmDatas.get(i) + "、");
            isCheckedContent++;
        }
        if (isCheckedContent == 7) {
            return getResources().getString(R.string.alarm_clock_nomal_everyday);
        } else if (judgeIsWorkDay(alarmDatas)) {
            return getResources().getString(R.string.alarm_clock_nomal_workday);
        } else {
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            } else {
                sb.append("");
            }
            return sb.toString();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The last position of the backing list opens the editor for a new alarm. Any other tap
        // acts only in edit mode, where the tapped row goes to the editor as an extra; outside
        // edit mode it does nothing.
        if (position == alarmEditMgDatas.size() - 1) {
            Intent connect_intent = new Intent(AlarmClockMgActivity.this, AlarmClockEditerActivity.class);
            connect_intent.putExtra("udid", udid);
            startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
        } else if (isAlarmEditing) {
            currentItem = position;
            Intent connect_intent = new Intent(AlarmClockMgActivity.this, AlarmClockEditerActivity.class);
            connect_intent.putExtra(INTENT_PARAMETER_TAG, alarmEditMgDatas.get(position));
            connect_intent.putExtra("udid", udid);
            startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT);
            rightToLeft();
        }
    }

    /**
     * Whatever the request and result codes, countdowns are refreshed from the current rows at
     * once and the list is fetched again, so changes made in the editor show up after the reply.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        updateDate();
        getAlarmList(udid);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Switches one row on (1) or off (0) on the server. The row is matched to its bean in the last
     * reply by id; with no match nothing is sent. The list is reloaded only after a successful
     * reply, and that reload is when the switch image changes.
     */
    private void editAlarm(int position, int isOpen) {
        String expireTime = alarmEditMgDatas.get(position).getAlarmClockTime();
        AlarmInfoBean.ResultBean.AlarmClockListBean alarmClockList = null;
        for (AlarmInfoBean.ResultBean.AlarmClockListBean alarmClockListBean : mAlarmInfoBean.getResult().getAlarmClockList()) {
            if (alarmEditMgDatas.get(position).getAlarmClockId().equals(String.valueOf(alarmClockListBean.getAlarmClockId()))) {
                alarmClockListBean.setIsOpen(isOpen);
                alarmClockList = alarmClockListBean;
                break;
            }
        }
        if (alarmClockList != null) {
            // An expired alarm would ring in the past. A one-shot alarm is moved to the same clock
            // time tomorrow. Calendar is lenient, so the 31st plus one rolls into the next month. A
            // repeating alarm gets its next ring time instead.
            if (isTimeout(alarmClockList.getExpireTime())) {
                try {
                    Date current_date = new Date();
                    Calendar currentCal = Calendar.getInstance();
                    currentCal.setTime(current_date);
                    Calendar c = Calendar.getInstance();
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expireTime);
                    c.setTime(date);
                    c.set(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE) + 1);
                    if (alarmEditMgDatas.get(position).getWeekDays().size() == 0) {
                        alarmClockList.setExpireTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
                    } else {
                        // Day names go back to numbers for the timestamp version of
                        // getAlarmTimeDo, which takes only the clock time from expireTime and
                        // returns the next matching ring.
                        alarmClockList.setExpireTime(getAlarmTimeDo(expireTime, weekToNumberString(alarmEditMgDatas.get(position).getWeekDays())));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Sent whether or not the time was moved; a parse failure leaves the bean's old expire
            // time in place.
            HttpUtils.editAlarm(udid,
                    alarmClockList, mContext,
                    EDIT_ALARM_BY_ID, okCallBack);
        }
    }

    /**
     * Sends every id collected in delete_alarm in one request. With none, edit mode simply ends;
     * otherwise the delete reply decides, and on success the reload rebuilds rows without delete
     * controls.
     */
    private void deleteAlarm() {
        String alarms[] = new String[delete_alarm.size()];
        int count = 0;
        for (String alarmId : delete_alarm.keySet()) {
            if (delete_alarm.get(alarmId) != null
                    && count < alarms.length) {
                alarms[count++] = delete_alarm.get(alarmId);
            }
        }
        if (alarms.length > 0) {
            HttpUtils.deleteAlarm(udid,
                    alarms, mContext,
                    DELETE_ALARM, okCallBack);
        } else {
            completeViewEdit();
        }
    }

    /**
     * Today as 0 (Sunday) to 6 (Saturday): DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday,
     * so one is subtracted to match the day numbers in alarm lists.
     */
    private int getDaysId() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int id = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (id < 0) {
            id = 0;
        }
        return id;
    }

    /**
     * Requests all alarms for the udid; the reply reaches okCallBack under the SEARCH_ALARM_LIST
     * tag.
     */
    private void getAlarmList(String udid) {
        HttpUtils.searchAlarmByUdid(udid,
                AlarmClockMgActivity.this,
                SEARCH_ALARM_LIST, okCallBack);
    }

    /**
     * Shared by the list, switch and delete requests, which it tells apart by tag. Transport
     * errors are toasted only for delete and switch; a failed list request stays silent and keeps
     * the current rows.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            if (tag.toString().equals(DELETE_ALARM)) {
                Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_delete_err));
            } else if (tag.toString().equals(EDIT_ALARM_BY_ID)) {
                Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_update_err));
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(DELETE_ALARM)) {
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                // Edit mode ends and the reload rebuilds every row with its switch; pending ids
                // stay in delete_alarm until edit mode is next entered.
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    text_right.setVisibility(View.GONE);
                    isAlarmEditing = false;
                    getAlarmList(udid);
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_delete_err));
                }
            } else if (tag.toString().equals(SEARCH_ALARM_LIST)) {
                // A failed reply leaves the last list, whose rows are still shown and switched.
                AlarmInfoBean reply = JsonParseUtil.json2Object(response.toString(), AlarmInfoBean.class);
                if (reply != null && reply.getErrorCode() == 0) {
                    mAlarmInfoBean = reply;
                    // Old rows are cleared before initData because it appends; without this each
                    // reply would duplicate the list.
                    if (alarmEditMgDatas != null
                            && alarmEditMgDatas.size() > 0) {
                        alarmEditMgDatas.clear();
                    }
                    initData();
                    // Any queued refresh is removed before a new one is queued, so repeated loads
                    // keep a single 30-second countdown loop.
                    handler.removeMessages(1000);
                    handler.sendEmptyMessageDelayed(1000, 30000);
                } else if (reply != null) {
                    // Error 3018 is not toasted: its reply is stored and rows are rebuilt from it
                    // like a success, but no refresh is queued. Other codes only show the server's
                    // message.
                    if (reply.getErrorCode() != 3018)
                        Toaster.showShortToast(AlarmClockMgActivity.this, reply.getMessage());
                    else {
                        mAlarmInfoBean = reply;
                        alarmEditMgDatas.clear();
                        initData();
                    }
                    Log.e("dbg123456", "alarmInfoBean.getErrorCode() = " + reply.getErrorCode());
                } else
                    Toaster.showShortToast(AlarmClockMgActivity.this, getResources().getString(R.string.alarm_clock_get_alarm_err));
            } else if (tag.toString().equals(EDIT_ALARM_BY_ID)) {
                // A successful switch change reloads the list, which is when the row's new state
                // appears.
                ResponseCommonBean responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    getAlarmList(udid);
                } else if (responseCommonBean != null) {
                    Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                } else {
                    Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_update_err));
                }
            }
        }
    };

    /**
     * Recomputes each row's countdown and turns off expired one-shot rows without a network call.
     * The last element is skipped as the empty item, so this relies on the list ending with one.
     */
    private void updateDate() {
        if (alarmEditMgDatas == null
                || alarmEditMgDatas.size() <= 0) {
            return;
        }
        for (int i = 0; i < alarmEditMgDatas.size() - 1; i++) {
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                        parse(alarmEditMgDatas.get(i).getAlarmClockTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            alarmEditMgDatas.get(i).setCountdownTimer(getAlarmTimeDo(date, weekToNumberString(alarmEditMgDatas.get(i).getWeekDays())));
            // Same rule as in initData: no weekdays and a time at or before now means shown as
            // off.
            if (alarmEditMgDatas.get(i).getWeekDays().size() == 0
                    && isTimeout(alarmEditMgDatas.get(i).getAlarmClockTime())) {
                alarmEditMgDatas.get(i).setChecked(false);
            }
        }
        myAdapter.notifyDataSetChanged();
    }

    /**
     * True when the time is at or before now, so an alarm set for the current second already
     * counts as expired.
     */
    private boolean isTimeout(String time) {
        Date date1 = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar cal = Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();
        currentCal.setTime(date1);
        try {
            Date date = formatter.parse(time);
            cal.setTime(date);
            System.out.print("data getHours = " + date.getHours() + " ; "
                    + date.getMinutes());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (cal.getTimeInMillis()
                <= currentCal.getTimeInMillis()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Message 1000 drives the 30-second countdown refresh: each run updates the rows and queues
     * the next run, with any earlier queued one removed first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                updateDate();
                handler.removeMessages(1000);
                handler.sendEmptyMessageDelayed(1000, 30000);
            }
        }
    };

    /**
     * Shows every element except the trailing empty item. Each row displays a 12-hour time with
     * its morning or afternoon label, its repeat days, label and countdown, and either an on/off
     * switch or, in edit mode, a delete control.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One less than the backing list hides the trailing empty item; an empty backing list
            // gives 0.
            return alarmEditMgDatas.size() == 0 ? 0 : alarmEditMgDatas.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            return alarmEditMgDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder = null;
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_alarm_clock_item, parent, false);
                mViewHolder.iv_alarm_next = (ImageView) convertView.findViewById(R.id.iv_alarm_next);
                mViewHolder.iv_alarm_switch = (ImageView) convertView.findViewById(R.id.iv_alarm_switch);
                mViewHolder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_alarm_clock_delete);
                mViewHolder.ll_delete = (LinearLayout) convertView.findViewById(R.id.ll_delete);
                mViewHolder.ll_body = (LinearLayout) convertView.findViewById(R.id.ll_body);
                mViewHolder.tv_alarm_time = (TextView) convertView.findViewById(R.id.tv_alarm_time);
                mViewHolder.tv_alarm_morning_after = (TextView) convertView.findViewById(R.id.tv_alarm_morning_after);
                mViewHolder.tv_alarm_days = (TextView) convertView.findViewById(R.id.tv_alarm_days);
                mViewHolder.tv_alarm_function = (TextView) convertView.findViewById(R.id.tv_alarm_function);
                mViewHolder.ll_alarm_item_content_last = (LinearLayout) convertView.findViewById(R.id.ll_alarm_item_content_last);
                mViewHolder.tv_alarm_time_do = (TextView) convertView.findViewById(R.id.tv_alarm_time_do);
                mViewHolder.view_bottom = convertView.findViewById(R.id.view_bottom);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // The bottom divider appears only on the last real row, second from the end of the
            // backing list: with three alarms plus the empty item, position 2.
            if (position == alarmEditMgDatas.size() - 2) {
                mViewHolder.view_bottom.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.view_bottom.setVisibility(View.GONE);
            }

            // Recycled rows keep earlier visibility, so each is reset before binding.
            mViewHolder.ll_alarm_item_content_last.setVisibility(View.GONE);
            mViewHolder.ll_body.setVisibility(View.VISIBLE);
            mViewHolder.iv_alarm_switch.setVisibility(View.VISIBLE);
            mViewHolder.iv_alarm_next.setVisibility(View.GONE);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            int hours = -1, minutes = -1;
            try {
                Date date = simpleDateFormat.parse(alarmEditMgDatas.get(position).getAlarmClockTime());
                hours = date.getHours();
                minutes = date.getMinutes();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            StringBuffer buffer = new StringBuffer();
            // 12-hour display: 14:05 becomes 02:05, 12:30 stays 12:30 and hour 0 shows as 00. The
            // morning or afternoon label beside it comes from the row.
            if (hours > 12) {
                hours = hours - 12;
            }
            if (hours < 10) {
                buffer.append("0" + hours + ":");
            } else {
                buffer.append(hours + ":");
            }
            if (minutes > 9) {
                buffer.append(minutes);
            } else {
                buffer.append("0" + minutes);
            }
            mViewHolder.tv_alarm_time.setText(buffer.toString());
            if (alarmEditMgDatas.get(position).getWeekDays().size() == 0) {
                mViewHolder.tv_alarm_days.setText(R.string.alarm_clock_nomal_ring_once);
            } else {
                mViewHolder.tv_alarm_days.setText(listToString(alarmEditMgDatas.get(position).getWeekDays()));
            }
            mViewHolder.tv_alarm_function.setText(alarmEditMgDatas.get(position).getMark());
            mViewHolder.tv_alarm_morning_after.setText(alarmEditMgDatas.get(position).getAmOrPm());

            // An off alarm shows the not-open text in place of its countdown.
            if (!alarmEditMgDatas.get(position).isChecked()) {
                mViewHolder.tv_alarm_time_do.setText(getResources().getString(R.string.alarm_clock_not_open));
            } else {
                mViewHolder.tv_alarm_time_do.setText(alarmEditMgDatas.get(position).getCountdownTimer());
            }

            // In edit mode the switch is hidden and the delete control and arrow are shown.
            if (alarmEditMgDatas.get(position).isShowDeleteView()) {
                mViewHolder.iv_alarm_switch.setVisibility(View.GONE);
                mViewHolder.iv_delete.setVisibility(View.VISIBLE);
                mViewHolder.iv_alarm_next.setVisibility(View.VISIBLE);
                // Tapping delete only records the id and removes the row locally; nothing is sent
                // until the complete text runs deleteAlarm. The redraw rebinds the rows, so their
                // listeners take the shifted positions.
                mViewHolder.ll_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String alarm_id = alarmEditMgDatas.get(position).getAlarmClockId();
                        delete_alarm.put(alarm_id, alarm_id);
                        alarmEditMgDatas.remove(position);
                        myAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                mViewHolder.iv_delete.setVisibility(View.GONE);
                mViewHolder.iv_alarm_next.setVisibility(View.GONE);
                mViewHolder.iv_alarm_switch.setVisibility(View.VISIBLE);
                if (alarmEditMgDatas.get(position).isChecked()) {
                    mViewHolder.iv_alarm_switch.setImageResource(R.drawable.btn_lock_on);
                    mViewHolder.tv_alarm_time.setTextColor(getResources().getColor(R.color.color_black));
                    mViewHolder.tv_alarm_morning_after.setTextColor(getResources().getColor(R.color.color_alarm_eidt_text));
                    mViewHolder.tv_alarm_days.setTextColor(getResources().getColor(R.color.color_black));
                    mViewHolder.tv_alarm_time_do.setTextColor(getResources().getColor(R.color.color_alarm_eidt_text));
                    mViewHolder.tv_alarm_function.setTextColor(getResources().getColor(R.color.color_alarm_eidt_text));
                    mViewHolder.tv_alarm_function.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.iv_alarm_switch.setImageResource(R.drawable.btn_lock_off);
                    mViewHolder.tv_alarm_time.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_morning_after.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_days.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_time_do.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_function.setTextColor(getResources().getColor(R.color.color_text_light_gray));
                    mViewHolder.tv_alarm_function.setVisibility(View.INVISIBLE);
                }
                // Asks the server for the opposite of the row's current state; the image is not
                // changed here but after the reload that follows a successful reply.
                mViewHolder.iv_alarm_switch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alarmEditMgDatas.get(position).isChecked()) {
                            editAlarm(position, 0);
                        } else {
                            editAlarm(position, 1);
                        }
                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Holds one row's views in the row's tag so recycled rows skip the lookups.
     */
    class ViewHolder {
        ImageView iv_alarm_next;
        ImageView iv_alarm_switch;
        ImageView iv_delete;
        LinearLayout ll_delete;
        LinearLayout ll_body;
        TextView tv_alarm_time;
        TextView tv_alarm_morning_after;
        TextView tv_alarm_days;
        TextView tv_alarm_function;
        LinearLayout ll_alarm_item_content_last;
        TextView tv_alarm_time_do;
        View view_bottom;
    }
}
