/*
 * Stand-in for the chat UI kit's entry point (com.hyphenate.easeui), which is not served in the
 * form the app uses: it answers whether this call was the first initialisation.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMOptions;

public class EaseUI {

    private static EaseUI instance;

    private boolean inited;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        if (inited) {
            return false;
        }
        inited = true;
        return true;
    }
}
