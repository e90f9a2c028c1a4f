/*
 * Shows one alarm row with setters for its four texts, and lets callers show either a delete area
 * and a next arrow or an on/off switch. Each constructor stores the context before initView,
 * because inflation needs it. The switch state lives in isSwitchTrue. A tap on the switch flips
 * that state and redraws the icon through setAlarmSwitch. Taps on the delete area and the arrow
 * also reach onClick but match no case there.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

/**
 * One alarm row: the layout inflated in initView is attached to this view as its child.
 */
public class AlarmClockItemView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    @Bind(R.id.ll_delete)
    LinearLayout ll_delete;
    @Bind(R.id.tv_alarm_time)
    TextView tv_alarm_time;
    @Bind(R.id.tv_alarm_morning_after)
    TextView tv_alarm_morning_after;
    @Bind(R.id.tv_alarm_function)
    TextView tv_alarm_function;
    @Bind(R.id.tv_alarm_days)
    TextView tv_alarm_days;
    @Bind(R.id.iv_alarm_next)
    ImageView iv_alarm_next;
    @Bind(R.id.iv_alarm_switch)
    ImageView iv_alarm_switch;
    /**
     * Starts false. setSwitchTrue changes it without redrawing, so a caller that sets it directly
     * must follow with setAlarmSwitch to update the icon.
     */
    private boolean isSwitchTrue = false;

    public AlarmClockItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AlarmClockItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    public AlarmClockItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Inflated into this view, which the call then returns.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_alarm_clock_item, this);
        // Binding has to come after inflation, since the annotated ids are looked up among the
        // children just inflated into this view. The listener calls below need those fields
        // filled.
        ButterKnife.bind(this, view);
        // All three views report to this class's onClick, which acts only on the switch id.
        ll_delete.setOnClickListener(this);
        iv_alarm_next.setOnClickListener(this);
        iv_alarm_switch.setOnClickListener(this);
    }

    public void hideDeleteView() {
        ll_delete.setVisibility(GONE);
    }

    public void showDeleteView() {
        ll_delete.setVisibility(VISIBLE);
    }

    public void setAlarmTime(String time) {
        tv_alarm_time.setText(time);
    }

    /**
     * The arrow and the switch take turns in the row: each of these two methods shows one and
     * removes the other with GONE.
     */
    public void hideNextButton() {
        iv_alarm_next.setVisibility(GONE);
        iv_alarm_switch.setVisibility(VISIBLE);
    }

    public void showNextButton() {
        iv_alarm_next.setVisibility(VISIBLE);
        iv_alarm_switch.setVisibility(GONE);
    }

    public void setAlarmFunction(String funcation) {
        tv_alarm_function.setText(funcation);
    }

    public void setAlarmDays(String days) {
        tv_alarm_days.setText(days);
    }
    public void setAlarmMorningAfter(String state) {
        tv_alarm_morning_after.setText(state);
    }
    /**
     * Reads the flag only and never changes it.
     */
    public void setAlarmSwitch(){
        if(isSwitchTrue()){
            iv_alarm_switch.setImageResource(R.drawable.btn_lock_on);
        }else{
            iv_alarm_switch.setImageResource(R.drawable.btn_lock_off);
        }
    }
    public boolean isSwitchTrue() {
        return isSwitchTrue;
    }

    public void setSwitchTrue(boolean switchTrue) {
        isSwitchTrue = switchTrue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The flag is toggled first and the icon redrawn from it. For example, off, then a
            // tap, gives true and btn_lock_on.
            case R.id.iv_alarm_switch:
                if(isSwitchTrue()){
                    setSwitchTrue(false);
                }else{
                    setSwitchTrue(true);
                }
                setAlarmSwitch();
                break;
            default:
                break;
        }
    }
}
