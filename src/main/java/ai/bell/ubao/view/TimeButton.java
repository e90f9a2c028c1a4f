/*
 * Shows a per-second countdown label for 60 s while the button is disabled, then restores its
 * earlier text and enables it again. startCountdown first calls onDestroy, so any running timer is
 * cancelled and only one timer ever runs.
 */
package ai.bell.ubao.view;

import ai.bell.ubao.R;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：发送后倒计时 60 秒，期间不可点击，结束后恢复原文字并可再次点击
 */
public class TimeButton extends Button {

    private static final long COUNTDOWN = 60 * 1000;
    private CountDownTimer timer;
    private CharSequence text;

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startCountdown() {
        onDestroy();
        // The text is saved after onDestroy has put the old text back, so a restart never keeps a
        // countdown label as the original text.
        text = getText();
        setEnabled(false);
        timer = new CountDownTimer(COUNTDOWN, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are rounded up: 59 400 ms left shows 60, so the label never reads 0
                // while the timer is still running.
                setText(getContext().getString(R.string.time_button_countdown, (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
                timer = null;
            }
        };
        timer.start();
    }

    /**
     * 停止倒计时
     */
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(text);
        }
    }
}
