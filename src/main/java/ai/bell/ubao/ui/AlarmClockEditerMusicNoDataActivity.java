/*
 * Empty-state screen for alarm ringtones that offers a back button and a button leading to
 * AlarmClockEditerActivity. onCreate places its layout inside rl_body, and initView sets up the
 * title bar and routes both buttons to one click listener. The add button starts the editor with
 * REQUEST_CODE_START_ALARM_EDIT_ADD and then closes this screen.
 */
package ai.bell.ubao.ui;

import ai.bell.ubao.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 描述：闹钟设置铃声界面
 */
public class AlarmClockEditerMusicNoDataActivity extends BaseActivity {
    private Context mContext;
    private TextView text_title;
    private LinearLayout btn_back;
    private Button btnAlarmClockMusicNoData;

    /**
     * Request code used when launching AlarmClockEditerActivity from the add button.
     */
    public static final int REQUEST_CODE_START_ALARM_EDIT_ADD = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        View view = getLayoutInflater().inflate(R.layout.activity_alarm_clock_edit_music_no_data, null);
        RelativeLayout layoutBody = (RelativeLayout) findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutBody.addView(view, layoutParams);
        initView();

    }

    private void initView() {
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        // The right-hand title area is hidden because this screen has no confirm action.
        findViewById(R.id.rl_right).setVisibility(View.GONE);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getResources().getString(R.string.alarm_clock_nomal_title));
        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(clickListener);
        btnAlarmClockMusicNoData = (Button) findViewById(R.id.btnAlarmClockMusicNoData);
        btnAlarmClockMusicNoData.setOnClickListener(clickListener);

    }

    /***
     * activity对外交互事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btnAlarmClockMusicNoData:
                    Intent connect_intent = new Intent(AlarmClockEditerMusicNoDataActivity.this,
                            AlarmClockEditerActivity.class);
                    startActivityForResult(connect_intent, REQUEST_CODE_START_ALARM_EDIT_ADD);
                    // Finishing right after the launch removes this empty screen from the back
                    // stack, so leaving the editor returns to the screen below it.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Messages passed to this hook are ignored on this screen.
     */
    @Override
    protected void receivedMsg(String msg) {
    }
}
