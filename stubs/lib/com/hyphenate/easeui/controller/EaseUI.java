/*
 * Stand-in for the chat UI kit's entry point (com.hyphenate.easeui), which is not served in the
 * form the app uses: it starts the chat SDK stand-in once per application and answers whether this call did.
 */
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

public class EaseUI {

    private static EaseUI instance;

    private Context appContext;

    public static synchronized EaseUI getInstance() {
        if (instance == null) {
            instance = new EaseUI();
        }
        return instance;
    }

    public synchronized boolean init(Context context, EMOptions options) {
        if (appContext == context.getApplicationContext()) {
            return false;
        }
        appContext = context.getApplicationContext();
        EMClient.init(context, options);
        return true;
    }
}
