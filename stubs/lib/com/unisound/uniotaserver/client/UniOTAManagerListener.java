/*
 * Stand-in for the maker's OTA client library (com.unisound.uniotaserver.client), which is not
 * served: what UniOTAManager reports, on the main thread.
 */
package com.unisound.uniotaserver.client;

public interface UniOTAManagerListener {
    void onEvent(UniOTAEvent.Event type, UniOTAEvent event);

    void onError(UniOTAError error);

    void onResult(UniOTAResult result);
}
