/*
 * Stand-in for the maker's OTA client library (com.unisound.uniotaserver.client), which is not
 * served: a failed check or download (see UniOTAManager).
 */
package com.unisound.uniotaserver.client;

import com.google.gson.Gson;

public class UniOTAError {
    private final int code;
    private final String message;

    public UniOTAError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
