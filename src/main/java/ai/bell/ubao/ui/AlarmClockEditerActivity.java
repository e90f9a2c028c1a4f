/*
 * Edits or creates one alarm for a device. onCreate reads the alarm record and device id from the
 * intent, builds seven weekday toggles, fills the form and asks the server for the ring list. The
 * weekday list weekDayItems and the alarm record alarmEditMgItem are shared state: the time picker
 * listener, the weekday popup and the confirm handler all read or write them. On confirm,
 * clickBtnComplete copies the form into a new request bean, computes the next ring time with
 * getAlarmTimeDo, and sends an add or an update; the delete button sends a delete. A single
 * callback routes every server reply by its request tag, setting a result code and closing on
 * success or showing a toast otherwise.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;
import ai.bell.ubao.model.AlarmEditItem;
import ai.bell.ubao.model.AlarmEditMgItem;
import ai.bell.ubao.model.AlarmEditMusicItem;
import ai.bell.ubao.model.ResponseCommonBean;
import ai.bell.ubao.util.JsonParseUtil;
import ai.bell.ubao.util.Toaster;
import ai.bell.ubao.view.PopupWindowFromBottomAlarmEdit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.unisound.unikar.karlibrary.model.AlarmInfoBean;
import com.unisound.unikar.karlibrary.model.AlarmMusicInfosBean;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;
import com.unisound.unikar.karlibrary.okhttp.OkHttpUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 闹钟编辑界面
 */
public class AlarmClockEditerActivity extends BaseActivity {
    private static final String TAG = "dev123456";
    private LinearLayout btn_back;
    private Context mContext;
    private TextView text_title;
    private TextView tv_alarm_clock_edite_time;
    private TextView tv_alarm_clock_edite_bell_name;
    private EditText et_alarm_clock_edite_maker;
    private RelativeLayout rl_alarm_clock_edite;
    private RelativeLayout rl_alarm_clock_bell;
    private Button btn_alarm_clock_delete;
    private PopupWindowFromBottomAlarmEdit popupWindowFromBottomAlarmEdit;
    /**
     * Weekday toggles in Monday-first order with Sunday last; clickBtnComplete turns list
     * positions, not the stored ids, into server weekday numbers, so this order must not change.
     */
    private List<AlarmEditItem> weekDayItems;
    /**
     * Alarm being edited; null from the intent means a new alarm, and createNewDates then fills
     * it, so code that runs after onCreate treats it as non-null.
     */
    private AlarmEditMgItem alarmEditMgItem;
    private TimePicker tp_alarm_clock_edit;
    /**
     * Tags passed with each HTTP call and compared in okCallBack to decide which reply branch
     * runs.
     */
    private final static String ADD_ALARM = "add_alarm";
    private final static String UPDATE_ALARM = "update_alarm";
    private final static String DELETE_ALARM = "delete_alarm";
    private final static String SEARCH_MUSIC_LIST = "search_music_list";
    /**
     * Chooses add versus update in clickBtnComplete; set by initView depending on whether an alarm
     * came in the intent.
     */
    private boolean isCreateAlarm = false;
    private boolean isDateChange = false;
    private String udid;
    private ImageView iv_alarm_clock_edite_next;
    /**
     * Request bean, rebuilt from scratch on every confirm so no values carry over from an earlier
     * attempt.
     */
    private AlarmInfoBean.ResultBean.AlarmClockListBean alarmClockListBean;
    /**
     * Ring list from the server, filled by the SEARCH_MUSIC_LIST reply and read by initAlarmMusic.
     */
    private AlarmMusicInfosBean mAlarmMusicInfosBean;
    /**
     * Request and result code pair for the music picker; onActivityResult accepts a result only
     * when both match.
     */
    public static final int REQUEST_CODE_ALARM_EDIT_MUSIC = 1000;
    public static final int RESULT_CODE_ALARM_EDIT_MUSIC = 1001;
    /**
     * Last ring chosen in the picker, null until one is returned; on confirm its name overrides
     * the stored ring name.
     */
    private AlarmEditMusicItem mAlarmEditMusicItem;

    @Override
    protected void receivedMsg(String message) {

    }

    /**
     * The order of steps matters: initData needs the intent data to tick weekdays, createNewDates
     * needs the time picker found by initView, updateDaysView needs the label view from initView,
     * and getMusicList runs last because its reply reads alarmEditMgItem, which is non-null only
     * after createNewDates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // "datas" carries the alarm to edit and "udid" identifies the device sent with every
        // server call.
        Intent intent = getIntent();
        if (intent != null) {
            alarmEditMgItem = (AlarmEditMgItem) intent.getSerializableExtra("datas");
            udid = intent.getStringExtra("udid");
        }

        // The screen body is inflated into the base layout's rl_body container, so the title bar
        // views looked up later come from the base layout.
        View contentView = getLayoutInflater().inflate(R.layout.activity_alarm_clock_edit, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(contentView, params);

        initData();
        initView();

        createNewDates();

        updateDaysView(weekDayItems);

        getMusicList();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Ids are 1 to 6 for Monday to Saturday and 0 for Sunday, the same numbering getDaysId
        // returns.
        weekDayItems = new ArrayList<>();
        weekDayItems.add(new AlarmEditItem("周一", false, 1));
        weekDayItems.add(new AlarmEditItem("周二", false, 2));
        weekDayItems.add(new AlarmEditItem("周三", false, 3));
        weekDayItems.add(new AlarmEditItem("周四", false, 4));
        weekDayItems.add(new AlarmEditItem("周五", false, 5));
        weekDayItems.add(new AlarmEditItem("周六", false, 6));
        weekDayItems.add(new AlarmEditItem("周日", false, 0));
        // Stored weekdays are matched by display name; a stored name matching no toggle is ignored
        // and a repeated name just ticks the same toggle again.
        if (alarmEditMgItem != null) {
            for (int i = 0; i < alarmEditMgItem.getWeekDays().size(); i++) {
                for (int j = 0; j < weekDayItems.size(); j++) {
                    if (alarmEditMgItem.getWeekDays().get(i).equals(weekDayItems.get(j).getName())) {
                        weekDayItems.get(j).setChecked(true);
                    }
                }
            }
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
        text_title = (TextView) findViewById(R.id.text_title);
        et_alarm_clock_edite_maker = (EditText) findViewById(R.id.et_alarm_clock_edite_maker);
        btn_alarm_clock_delete = (Button) findViewById(R.id.btn_alarm_clock_delete);
        btn_alarm_clock_delete.setOnClickListener(clickListener);
        rl_alarm_clock_bell = (RelativeLayout) findViewById(R.id.rl_alarm_clock_bell);
        rl_alarm_clock_bell.setOnClickListener(clickListener);
        tv_alarm_clock_edite_bell_name = (TextView) findViewById(R.id.tv_alarm_clock_edite_bell_name);
        text_title.setText(getResources().getString(R.string.alarm_clock_nomal_edit_alarm));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);

        TextView text_right = (TextView) findViewById(R.id.text_right);
        text_right.setVisibility(View.VISIBLE);
        text_right.setText(getResources().getString(R.string.alarm_clock_nomal_confirm));
        text_right.setOnClickListener(clickListener);

        tp_alarm_clock_edit = (TimePicker) findViewById(R.id.tp_alarm_clock_edit);
        // Stores the picked time in alarmEditMgItem with today's date, or tomorrow's if the time
        // is not after the current minute. Example: at 14:30, picking 14:30 gives dH 0 and dM 0,
        // so tomorrow; picking 15:05 keeps today.
        tp_alarm_clock_edit.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                Calendar c = Calendar.getInstance();
                Date date = new Date();//取时间
                c.setTime(date);
                int day = c.get(Calendar.DATE);

                int dH = hourOfDay - date.getHours();
                int dM = minute - date.getMinutes();
                if (dH < 0 || (dH == 0 && dM <= 0)) {
                    // Calendar is lenient by default, so day + 1 on the last day of a month rolls
                    // into the next month.
                    c.set(Calendar.DATE, day + 1);
                } else {
                    c.set(Calendar.DATE, day);
                }

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String dayAfter = df.format(c.getTime());

                StringBuffer buffer = new StringBuffer();
                if (alarmEditMgItem != null) {
                    // Hours 12-23 are marked PM, 0-11 AM.
                    if (hourOfDay >= 12) {
                        alarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_pm));
                    } else {
                        alarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_am));
                    }

                    // Only the minute is zero-padded; the hour is written as is, so 9:05 becomes
                    // "9:05:00" after the date.
                    if (minute < 10) {
                        buffer.append(dayAfter + " " + hourOfDay + ":0" + minute + ":00");
                    } else {
                        buffer.append(dayAfter + " " + hourOfDay + ":" + minute + ":00");
                    }
                    alarmEditMgItem.setAlarmClockTime(buffer.toString());
                }
            }
        });

        if (alarmEditMgItem != null) {
            isCreateAlarm = false;
            et_alarm_clock_edite_maker.setText(alarmEditMgItem.getMark());
            tv_alarm_clock_edite_bell_name.setText(alarmEditMgItem.getRingMusicName());
            // Hides the soft keyboard when the label loses focus and puts the cursor at the end of
            // the text when it gains focus.
            et_alarm_clock_edite_maker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        et_alarm_clock_edite_maker.setFocusable(true);
                        et_alarm_clock_edite_maker.setFocusableInTouchMode(true);
                        et_alarm_clock_edite_maker.requestFocus();
                        et_alarm_clock_edite_maker.setSelection(et_alarm_clock_edite_maker.getText().toString().length());
                    }
                }
            });
            // Only the hour and minute of the stored time go to the picker; its date part is
            // ignored here and reworked by the picker listener or getAlarmTimeDo.
            String time = alarmEditMgItem.getAlarmClockTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = formatter.parse(time);
                System.out.print("data getHours = " + date.getHours() + " ; " + date.getMinutes());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tp_alarm_clock_edit.setCurrentHour(date.getHours());
            tp_alarm_clock_edit.setCurrentMinute(date.getMinutes());
        } else {
            // A new alarm gets a default label so the non-empty label check in clickBtnComplete
            // passes without typing.
            isCreateAlarm = true;
            et_alarm_clock_edite_maker.setText(getResources().getString(R.string.alarm_clock_nomal_alarm));
            // a new alarm has no id to delete yet
            btn_alarm_clock_delete.setVisibility(View.GONE);
        }
        // These views are looked up after the branch; tv_alarm_clock_edite_time must exist before
        // onCreate calls updateDaysView.
        rl_alarm_clock_edite = (RelativeLayout) findViewById(R.id.rl_alarm_clock_edite);
        rl_alarm_clock_edite.setOnClickListener(clickListener);
        iv_alarm_clock_edite_next = (ImageView) findViewById(R.id.iv_alarm_clock_edite_next);
        iv_alarm_clock_edite_next.setOnClickListener(clickListener);

        tv_alarm_clock_edite_time = (TextView) findViewById(R.id.tv_alarm_clock_edite_time);
    }

    /**
     * 创建
     */
    private void createNewDates() {
        // Runs only for a new alarm. The default time is exactly one day from now, for example
        // Tuesday 08:15 gives Wednesday 08:15 marked AM. Music id -1 stands for no ring chosen
        // yet; the music list reply replaces it with the first ring unless a ring has id -1.
        if (alarmEditMgItem == null) {
            alarmEditMgItem = new AlarmEditMgItem();
            alarmEditMgItem.setMusicId(-1);
            alarmEditMgItem.setChecked(true);
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            int day = c.get(Calendar.DATE);
            c.set(Calendar.DATE, day + 1);
            // This default keeps the current seconds, while times set through the picker always
            // end in ":00".
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String alarmClockTime = df.format(c.getTime());
            Date date = c.getTime();
            if (date.getHours() >= 12) {
                alarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_pm));
            } else {
                alarmEditMgItem.setAmOrPm(getResources().getString(R.string.alarm_clock_nomal_am));
            }
            alarmEditMgItem.setAlarmClockTime(alarmClockTime);
            tp_alarm_clock_edit.setCurrentHour(date.getHours());
            tp_alarm_clock_edit.setCurrentMinute(date.getMinutes());
            ArrayList<String> days = new ArrayList<>();
            // weekDayItems is still all unchecked at this point for a new alarm, so the stored
            // weekday list starts out empty.
            for (int i = 0; i < weekDayItems.size(); i++) {
                if (weekDayItems.get(i).isChecked()) {
                    days.add(weekDayItems.get(i).getName());
                }
            }
            alarmEditMgItem.setWeekDays(days);
        }
    }

    /**
     * 显示日期弹出框
     */
    private void showDatesPop() {
        // The popup gets the shared weekDayItems list and the activity's clickListener, so its
        // cancel and confirm buttons are handled in clickListener below.
        isDateChange = true;
        popupWindowFromBottomAlarmEdit = new PopupWindowFromBottomAlarmEdit(mContext, weekDayItems, clickListener);
        popupWindowFromBottomAlarmEdit.showAtLocation((View) findViewById(R.id.iv_alarm_clock_edite_next), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 判断是否是工作日
     */
    private boolean judgeIsWorkDay(List<AlarmEditItem> alarmDatas) {
        // True only when exactly five days are ticked and neither Saturday nor Sunday is among
        // them, that is Monday to Friday; any ticked weekend day returns false at once.
        boolean isWorkday = false;
        int days = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            if (alarmDatas.get(i).isChecked()) {
                days++;
            }
            if ("周六".equals(alarmDatas.get(i).getName()) && alarmDatas.get(i).isChecked()
                    || "周日".equals(alarmDatas.get(i).getName()) && alarmDatas.get(i).isChecked()) {
                return false;
            }
        }
        if (days == 5) {
            isWorkday = true;
        }
        return isWorkday;
    }

    /**
     * 判断是否只选中了周六和周日
     */
    private boolean judgeIsWeekDay(List<AlarmEditItem> alarmDatas) {
        // True only when exactly two days are ticked and both are Saturday or Sunday.
        boolean isWeekDay = false;
        int count = 0;
        int weekDay = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            if (alarmDatas.get(i).isChecked()) {
                count++;
                if ("周六".equals(alarmDatas.get(i).getName()) || "周日".equals(alarmDatas.get(i).getName())) {
                    weekDay++;
                }
            }
        }
        if (count == 2 && weekDay == 2) {
            isWeekDay = true;
        }
        return isWeekDay;
    }

    /**
     * 更新日期view
     */
    private void updateDaysView(List<AlarmEditItem> alarmDatas) {
        // Picks the repeat label: all seven ticked shows the everyday text, Monday to Friday shows
        // the workday text, none shows the once text, and any other set shows the ticked names
        // joined by "、".
        StringBuffer sb = new StringBuffer();
        int isCheckedContent = 0;
        for (int i = 0; i < alarmDatas.size(); i++) {
            if (alarmDatas.get(i).isChecked()) {
                sb.append(alarmDatas.get(i).getName() + "、");
                isCheckedContent++;
            }
        }
        boolean isWorkday = judgeIsWorkDay(alarmDatas);
        // The everyday test comes first; judgeIsWorkDay is false in that case anyway, because the
        // weekend days are ticked.
        if (isCheckedContent == alarmDatas.size()) {
            tv_alarm_clock_edite_time.setText(getResources().getString(R.string.alarm_clock_nomal_everyday));
        } else {
            if (isWorkday) {
                tv_alarm_clock_edite_time.setText(getResources().getString(R.string.alarm_clock_nomal_workday));
            } else {
                // Drops the trailing separator, for example "周一、周三、" becomes "周一、周三"; with nothing
                // ticked the buffer stays empty and the once text is used.
                if (sb.length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                } else {
                    sb.append("");
                }
                if (TextUtils.isEmpty(sb.toString())) {
                    tv_alarm_clock_edite_time.setText(R.string.alarm_clock_nomal_once);
                } else {
                    tv_alarm_clock_edite_time.setText(sb.toString());
                }
            }
        }
    }

    /**
     * 点击确定
     * 1、：判断标签不能为空
     * 2、：根据填写的内容组装闹钟数据
     * 3、：新建闹钟则添加，否则更新
     */
    private void clickBtnComplete() {
        // A label of only spaces counts as empty, but the label is saved untrimmed.
        if (TextUtils.isEmpty(et_alarm_clock_edite_maker.getText().toString().trim())) {
            Toaster.showShortToast(AlarmClockEditerActivity.this, "闹钟标签不能为空");
        } else {
            isDateChange = false;
            alarmClockListBean = new AlarmInfoBean.ResultBean.AlarmClockListBean();
            // Maps list position to the server weekday: positions 0 to 5 become 1 to 6 and
            // position 6 (Sunday) becomes 0. The resulting list is in Monday-first order with
            // Sunday last, the order getDaysBetween relies on.
            List<Integer> weeks = new ArrayList<>();
            if (weekDayItems != null) {
                for (int i = 0; i < weekDayItems.size(); i++) {
                    if (weekDayItems.get(i).isChecked()) {
                        if (i == 6) {
                            weeks.add(0);
                        } else {
                            weeks.add(i + 1);
                        }
                    }
                }
            }
            alarmClockListBean.setWeekList(weeks);
            alarmEditMgItem.setMark(et_alarm_clock_edite_maker.getText().toString());
            alarmClockListBean.setLabel(et_alarm_clock_edite_maker.getText().toString());
            alarmClockListBean.setRingAudioId(alarmEditMgItem.getMusicId());
            alarmClockListBean.setRingAudioName(alarmEditMgItem.getRingMusicName());
            // A ring picked in this session replaces the stored name in both the record and the
            // request.
            if (mAlarmEditMusicItem != null) {
                alarmEditMgItem.setRingMusicName(mAlarmEditMusicItem.getName());
                alarmClockListBean.setRingAudioName(mAlarmEditMusicItem.getName());
            }


            // Repeat count 1 marks a one-time alarm with no weekdays; 0 marks a repeating alarm.
            if (weeks.size() == 0) {
                alarmEditMgItem.setRepeatTimes(1);
                alarmClockListBean.setRepeatTimes(1);
            } else {
                alarmEditMgItem.setRepeatTimes(0);
                alarmClockListBean.setRepeatTimes(0);
            }
            // Must run after setWeekList, because the next ring time depends on whether weekdays
            // are set.
            alarmClockListBean.setExpireTime(getAlarmTimeDo(alarmEditMgItem.getAlarmClockTime(), alarmClockListBean.getWeekList()));
            alarmClockListBean.setIsOpen(1);
            alarmClockListBean.setRingAudioId(alarmEditMgItem.getMusicId());
            if (isCreateAlarm) {
                addAlarm();
            } else {
                // The stored alarm id is a string; Integer.valueOf throws NumberFormatException if
                // it is not numeric, and no request is sent.
                alarmClockListBean.setAlarmClockId(Integer.valueOf(alarmEditMgItem.getAlarmClockId()));
                updateAlarm();
            }
        }
    }

    /**
     * 计算闹钟下一次响铃的时间
     *
     * @param date_time 闹钟设定的时间
     * @param datas     重复的星期（周日为0）
     * @return 格式为 yyyy-MM-dd HH:mm:ss 的响铃时间
     */
    private String getAlarmTimeDo(String date_time, List<Integer> datas) {
        // Works in two stages: first expireTime becomes the seconds from now until the alarm's
        // next hour and minute, within a day, ignoring the stored date; then whole days are added,
        // from the weekday list for repeating alarms or from the stored date for a one-time alarm.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = formatter.parse(date_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date currentTime = new Date();
        long expireTime = 0;
        if (date != null) {
            int h = date.getHours() - currentTime.getHours();
            int m = date.getMinutes() - currentTime.getMinutes();

            if (h == 0) {
                if (m > 0) {
                    expireTime = m * 60;
                } else {
                    // For an equal hour with a minute not ahead, the ring is treated as the next
                    // day: now 09:40 and alarm 09:10 gives 23 h 30 min. When the times are equal,
                    // m becomes 60, giving a full day.
                    m = 60 + m;
                    expireTime = 23 * 60 * 60 + m * 60;
                }

            } else if (h > 0) {
                // Alarm later today by at least an hour. If the minute is behind, one hour is
                // borrowed: now 09:50 and alarm 11:20 gives h 2 and m -30, then 1 h 30 min, or
                // 5400 s.
                if (m > 0) {
                    expireTime = h * 60 * 60 + m * 60;
                }

                if (m == 0) {
                    expireTime = h * 60 * 60;
                }

                if (m < 0) {
                    h = h - 1;
                    m = 60 + m;
                    if (m >= 60) {
                        m = 59;
                    }
                    if (h > 0) {
                        expireTime = h * 60 * 60 + m * 60;
                    } else {
                        expireTime = m * 60;
                    }
                }
            } else if (h < 0) {
                // Alarm hour already passed, so 24 is added to reach tomorrow: now 22:40 and alarm
                // 07:10 gives h -15, then 9, and with m -30 it becomes 8 h 30 min.
                h = 24 + h;
                if (h >= 24) {
                    h = 23;
                }
                if (m > 0) {
                    if (h > 0) {
                        expireTime = h * 60 * 60 + m * 60;
                    } else {
                        expireTime = m * 60;
                    }
                }

                if (m == 0 && h > 0) {
                    expireTime = h * 60 * 60;
                }

                if (m < 0 && h > 0) {
                    // Only the original h of -23 gets here, such as now 23:40 and alarm 00:10;
                    // borrowing leaves 0 h, so just the 30 minutes count.
                    if (h == 1) {
                        m = 60 + m;
                        if (m >= 60) {
                            m = 59;
                        }
                        expireTime = m * 60;
                    } else {
                        h = h - 1;
                        m = 60 + m;
                        if (m >= 60) {
                            m = 59;
                        }
                        expireTime = h * 60 * 60 + m * 60;
                    }
                }

            }
        }

        // Repeating alarm. If the time is still ahead today and today is in the list, it rings
        // today. Otherwise days are added: when the time has passed, expireTime already reaches
        // tomorrow, so one day less is added. Example: Wednesday 09:00, list [1, 5], alarm 07:00
        // gives days 2, then 1, and 22 h plus one day lands on Friday 07:00.
        if (datas.size() > 0) {
            int h = date.getHours() - currentTime.getHours();
            int m = date.getMinutes() - currentTime.getMinutes();
            // The day offset comes from the first listed weekday after today; when none is later
            // it wraps by seven from the earliest day in the list.
            int days = getDaysBetween(datas);
            if (h >= 0 && (h != 0 || m > 0)) {
                if (datas.indexOf(getDaysId()) != -1) {
                    Date d = new Date(currentTime.getTime() + expireTime * 1000);//取时间
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    return sdf.format(d);
                }
            } else {
                days = days - 1;
            }
            if (days > 0) {
                expireTime += days * 24 * 60 * 60;
            }
        } else {
            // One-time alarm: whole days between now and the stored date-time are added only when
            // positive; a stored time less than a day ahead adds nothing.
            int days = getDiscrepantDays(currentTime, date);
            if (days > 0) {
                expireTime += days * 24 * 60 * 60;
            }
        }

        Date d = new Date(currentTime.getTime() + expireTime * 1000);//取时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(d);
    }

    /**
     * 计算两个时间差，返回的是相差的天数
     */
    private int getDiscrepantDays(Date dateStart, Date dateEnd) {
        // Integer division truncates toward zero, so 36 hours gives 1 and minus 5 hours gives 0;
        // both returns give the same value.
        long difference = (dateEnd.getTime() - dateStart.getTime()) / 1000 / 60 / 60 / 24;
        if (difference > 0) {
            return (int) (difference);
        }
        return (int) difference;
    }

    /**
     * 获取今天与下一个设置的星期之间相差的天数
     */
    private int getDaysBetween(List<Integer> datas) {
        // Returns the first later day in list order, which is the nearest one given the
        // Monday-first list from clickBtnComplete; the result is between 1 and 7.
        int current_day = getDaysId();
        int between = 0;
        for (int i : datas) {
            between = i - current_day;

            if (between > 0) {
                return between;
            }
        }
        if (between <= 0) {
            // If no later day exists, this wraps to next week using the earliest day in the list.
            // Example: today 5 and list [1, 3] gives (1 - 5) + 7 = 3 days, and [1, 0] gives 2.
            between = (Collections.min(datas) - current_day) + 7;
        }
        return between;
    }

    /**
     * 获取今天是星期几，周日为0
     */
    private int getDaysId() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives 0
        // to 6 with Sunday as 0; the clamp keeps the result at 0 or above.
        int id = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (id < 0) {
            id = 0;
        }
        return id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other code pair, such as the picker closing without a choice, leaves the current
        // ring unchanged.
        if ((requestCode == REQUEST_CODE_ALARM_EDIT_MUSIC) &&
                (resultCode == RESULT_CODE_ALARM_EDIT_MUSIC)) {
            if (data != null) {
                mAlarmEditMusicItem = (AlarmEditMusicItem) data.getSerializableExtra("data");
                if (mAlarmEditMusicItem != null) {
                    updateMusicData(mAlarmEditMusicItem);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新音乐的内容
     */
    private void updateMusicData(AlarmEditMusicItem data) {
        // Changes the displayed name and the id at once; the name is copied into the record only
        // on confirm.
        if (data != null) {
            tv_alarm_clock_edite_bell_name.setText(data.getName());
            if (alarmEditMgItem != null) {
                alarmEditMgItem.setMusicId(data.getMusicId());
            }
        }
    }

    /**
     * Add, update, delete and the music search share okCallBack and differ only by the tag passed
     * here.
     */
    private void addAlarm() {
        HttpUtils.addAlarm(udid, alarmClockListBean, mContext, ADD_ALARM, okCallBack);
    }

    private void updateAlarm() {
        HttpUtils.editAlarm(udid, alarmClockListBean, mContext, UPDATE_ALARM, okCallBack);
    }

    private void deleteAlarm(String alarmId) {
        // The delete call takes an array of ids; only this alarm's id is sent.
        String[] alarms = new String[1];
        alarms[0] = alarmId;
        HttpUtils.deleteAlarm(udid, alarms, mContext, DELETE_ALARM, okCallBack);
    }

    private void getMusicList() {
        HttpUtils.searchAlarmMusicList(udid, this, SEARCH_MUSIC_LIST, okCallBack);
    }

    /**
     * One listener serves both the screen's buttons and the popup's buttons, switching on the view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    leftToRight();
                    break;

                case R.id.text_right:
                    Log.d(TAG, "text_right");
                    clickBtnComplete();
                    break;

                case R.id.btn_alarm_edit_cancel:
                    // The popup cases depend on popupWindowFromBottomAlarmEdit, which exists only
                    // after showDatesPop has run.
                    popupWindowFromBottomAlarmEdit.dismiss();
                    break;

                case R.id.btn_alarm_edit_confirm:
                    // The popup's edited list replaces weekDayItems, so confirming commits the choice
                    // and cancelling leaves the previous selection.
                    weekDayItems = popupWindowFromBottomAlarmEdit.getAlarmDatas();
                    popupWindowFromBottomAlarmEdit.dismiss();
                    updateDaysView(popupWindowFromBottomAlarmEdit.alarmDatas);
                    break;
                case R.id.btn_alarm_clock_delete:
                    // Reachable only when editing, since the delete button is hidden for a new
                    // alarm.
                    deleteAlarm(alarmEditMgItem.getAlarmClockId());
                    break;

                case R.id.rl_alarm_clock_bell:
                    Intent intent = new Intent(AlarmClockEditerActivity.this, AlarmClockEditerMusicActivity.class);
                    intent.putExtra("udid", udid);
                    // The picker is given the current ring id and returns its choice through
                    // onActivityResult.
                    intent.putExtra("musicId", alarmEditMgItem.getMusicId());
                    startActivityForResult(intent, REQUEST_CODE_ALARM_EDIT_MUSIC);
                    rightToLeft();
                    break;

                case R.id.rl_alarm_clock_edite:
                    // The keyboard is closed first so it does not sit over the popup anchored at
                    // the bottom.
                    hideKeyboard();
                    showDatesPop();
                    break;
            }
        }
    };

    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {
        @Override
        public void onBefore(Request request, Object tag) {

        }

        @Override
        public void onAfter(Object tag) {

        }

        @Override
        public void onError(Call call, Response response, Exception e, Object tag) {
            if (tag.toString().equals(ADD_ALARM)) {
                Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_add_err));
            } else if (tag.toString().equals(UPDATE_ALARM)) {
                Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_edit_err));
            } else if (tag.toString().equals(DELETE_ALARM)) {
                Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_delete_err));
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            ResponseCommonBean responseCommonBean;
            if (tag.toString().equals(ADD_ALARM)) {
                responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    Intent in = new Intent();
                    // Separate result codes for added, updated and deleted tell the caller which
                    // change happened.
                    setResult(AlarmClockMgActivity.RESULT_CODE_START_ALARM_EDIT_ADD, in);
                    // leftToRight runs after finish here, while the update and delete branches
                    // close without it.
                    finish();
                    leftToRight();
                } else {
                    if (responseCommonBean != null) {
                        Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                    } else {
                        Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_add_err));
                    }
                }
            }

            if (tag.toString().equals(UPDATE_ALARM)) {
                responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    Intent in = new Intent();
                    setResult(AlarmClockMgActivity.RESULT_CODE_START_ALARM_EDIT, in);
                    finish();
                } else {
                    if (responseCommonBean != null) {
                        Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                    } else {
                        Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_edit_err));
                    }
                }
            }

            if (tag.toString().equals(DELETE_ALARM)) {
                responseCommonBean = JsonParseUtil.json2Object(response.toString(), ResponseCommonBean.class);
                if (responseCommonBean != null && responseCommonBean.getErrorCode() == 0) {
                    setResult(AlarmClockMgActivity.RESULT_CODE_START_ALARM_EDIT_DELETE);
                    finish();
                } else {
                    if (responseCommonBean != null) {
                        Toaster.showShortToast(mContext, responseCommonBean.getMessage());
                    } else {
                        Toaster.showShortToast(mContext, getResources().getString(R.string.alarm_clock_delete_err));
                    }
                }
            }

            // The ring list arrives after the form is shown, so the ring check happens here
            // against the current music id.
            if (tag.toString().equals(SEARCH_MUSIC_LIST)) {
                mAlarmMusicInfosBean = JsonParseUtil.json2Object(response.toString(), AlarmMusicInfosBean.class);
                initAlarmMusic(alarmEditMgItem.getMusicId());
            }

        }
    };

    /**
     * If the current ring id is not in the server's list, for example -1 for a new alarm, the
     * first ring becomes the alarm's ring and its name is shown. A non-zero error code or an empty
     * list leaves the ring as it was.
     */
    private void initAlarmMusic(int musicId) {

        boolean isTrue = false;

        if (mAlarmMusicInfosBean != null) {
            if (mAlarmMusicInfosBean.getErrorCode() == 0) {
                List<AlarmMusicInfosBean.ResultBean.RingListBean> mRingListBean = mAlarmMusicInfosBean.getResult().getRingList();
                if (mRingListBean != null && mRingListBean.size() > 0) {
                    for (int i = 0; i < mRingListBean.size(); i++) {
                        if (mRingListBean.get(i).getId() == musicId) {
                            isTrue = true;
                        }
                    }
                    if (!isTrue) {
                        // 如果在已有音乐中没有找到展示的音乐。
                        alarmEditMgItem.setMusicId(mRingListBean.get(0).getId());
                        alarmEditMgItem.setRingMusicName(mRingListBean.get(0).getName());
                        tv_alarm_clock_edite_bell_name.setText(alarmEditMgItem.getRingMusicName());
                    }

                }
            }
        }
    }

    /**
     * Returns the list rotated to start at position id: with seven items and id 2 the order is
     * positions 2 to 6, then 0 and 1. id must be between 0 and the list size.
     */
    private List<AlarmEditItem> sortDates(List<AlarmEditItem> alarmEditItems, int id) {
        List<AlarmEditItem> datas = new ArrayList<>();
        for (int i = id; i < alarmEditItems.size(); i++) {
            datas.add(alarmEditItems.get(i));
        }

        for (int i = 0; i < id; i++) {
            datas.add(alarmEditItems.get(i));
        }
        return datas;
    }

}
