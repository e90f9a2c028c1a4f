/*
 * Stand-in for com.example.pcmcodedemo.MyRecorder (the maker's pcmcodedemo library is not served):
 * it would listen for the speaker's answer and post its state to the handler (what = 32). The app
 * only makes it, sets its parameters and releases it; it never starts a recording, so this keeps
 * what it is given and holds no microphone.
 */
package com.example.pcmcodedemo;

import android.content.Context;
import android.os.Handler;

public class MyRecorder {

    private final Handler handler;
    private AudioParam recorderParam;

    public MyRecorder(Handler handler, Context context) {
        this.handler = handler;
    }

    public void setRecorderParam(AudioParam recorderParam) {
        this.recorderParam = recorderParam;
    }

    public void release() {
        recorderParam = null;
    }
}
