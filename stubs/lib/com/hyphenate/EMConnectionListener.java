/*
 * Stand-in for the chat SDK's connection listener (see EMCallBack).
 */
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
