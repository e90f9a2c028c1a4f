/*
 * Stand-in for the maker's OTA client library (com.unisound.uniotaserver.client), which is not
 * served: the answer of a version check or of a download task (see UniOTAManager).
 */
package com.unisound.uniotaserver.client;

public class UniOTAResult {

    /** A result held as the JSON text the server or the task gave. */
    public static class JsonResult {
        private final String json;

        JsonResult(String json) {
            this.json = json;
        }

        public String toJsonString() {
            return json;
        }
    }

    private final JsonResult versionInfoResult;
    private final JsonResult taskInfoResult;

    UniOTAResult(JsonResult versionInfoResult, JsonResult taskInfoResult) {
        this.versionInfoResult = versionInfoResult;
        this.taskInfoResult = taskInfoResult;
    }

    public JsonResult getVersionInfoResult() {
        return versionInfoResult;
    }

    public JsonResult getTaskInfoResult() {
        return taskInfoResult;
    }
}
