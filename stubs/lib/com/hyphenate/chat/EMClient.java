/*
 * Stand-in for the chat SDK's client (see com.hyphenate.EMCallBack): accounts and the signed-in
 * user of this process, with its group and chat managers.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sign-in, accounts and groups live only in this process's memory; the SDK's client works against
 * the chat server.
 */
public class EMClient {

    private static EMClient instance;

    private final Map<String, String> accounts = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new ArrayList<>();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private volatile String currentUser;
    private boolean debugMode;
    private Context appContext;

    public static synchronized EMClient getInstance() {
        if (instance == null) {
            instance = new EMClient();
        }
        return instance;
    }

    /**
     * Starts the SDK in an application. Its state lives in the application's process: another
     * application (as each test's under Robolectric) starts with a fresh, empty client.
     */
    public static synchronized void init(Context context, EMOptions options) {
        // The options are ignored here, while the SDK's init applies them, such as auto-login.
        if (instance != null && instance.appContext != null && instance.appContext != context.getApplicationContext()) {
            instance = new EMClient();
        }
        getInstance().appContext = context.getApplicationContext();
    }

    /**
     * Only stored here; in the SDK, debug mode turns on its logging.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public synchronized void createAccount(String userName, String password) throws HyphenateException {
        if (userName == null || userName.isEmpty()) {
            throw new HyphenateException(205, "Illegal user name");
        }
        if (accounts.containsKey(userName)) {
            throw new HyphenateException(203, "User already exist");
        }
        accounts.put(userName, password);
    }

    /**
     * Answers synchronously on the caller's thread, unlike the SDK, whose login is asynchronous
     * and calls back on its own thread.
     */
    public void login(String userName, String password, EMCallBack callBack) {
        String stored;
        synchronized (this) {
            stored = accounts.get(userName);
        }
        if (stored == null) {
            callBack.onError(204, "User dosn't exist");
        } else if (!stored.equals(password)) {
            callBack.onError(202, "Invalid password");
        } else {
            currentUser = userName;
            callBack.onSuccess();
            groupManager.signedIn(userName);
            for (EMConnectionListener listener : getConnectionListeners()) {
                listener.onConnected();
            }
        }
    }

    /**
     * unbindToken is ignored and 0 is always returned; the SDK's logout contacts the server to
     * sign out and, when asked, unbind the push token.
     */
    public int logout(boolean unbindToken) {
        currentUser = null;
        return 0;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public synchronized void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public synchronized void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private synchronized List<EMConnectionListener> getConnectionListeners() {
        return new ArrayList<>(connectionListeners);
    }

    /**
     * The chat server ends this session (206: signed in on another device, 207: account removed);
     * the listeners are told as the SDK tells them.
     */
    public void connectionLost(int error) {
        for (EMConnectionListener listener : getConnectionListeners()) {
            listener.onDisconnected(error);
        }
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }
}
