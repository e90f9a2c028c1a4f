/*
 * Stand-in for the chat SDK's callback (com.hyphenate), which cannot run here: the served SDK has
 * another API and a native core.
 */
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
