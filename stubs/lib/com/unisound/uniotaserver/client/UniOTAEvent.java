/*
 * Stand-in for the maker's OTA client library (com.unisound.uniotaserver.client), which is not
 * served: a download event (see UniOTAManager).
 */
package com.unisound.uniotaserver.client;

import com.google.gson.Gson;

public class UniOTAEvent {

    public enum Event {
        DOWNLOAD_PROGRESS, ALREADY_DOWNLOAD, END_DOWNLOAD
    }

    private final Event event;
    private final long downloadFileSize;
    private final long fileSize;

    public UniOTAEvent(Event event, long downloadFileSize, long fileSize) {
        this.event = event;
        this.downloadFileSize = downloadFileSize;
        this.fileSize = fileSize;
    }

    public long getDownloadFileSize() {
        return downloadFileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
