/*
 * Stand-in for the maker's capacity report, which is not served: the phone's key, id, version and
 * MAC, nested as the callers reach them, sent as JSON over the push channel.
 */
package com.unisound.unikar.karlibrary.iot;

public class DeviceCapacityReport {

    private final MB MB = new MB();

    public MB getMB() {
        return MB;
    }

    public static class MB {
        private final DS DS = new DS();

        public DS getDS() {
            return DS;
        }
    }

    public static class DS {
        private final UI UI = new UI();

        public UI getUI() {
            return UI;
        }
    }

    public static class UI {
        private final PT PT = new PT();

        public PT getPT() {
            return PT;
        }
    }

    public static class PT {
        private final DI DI = new DI();

        public DI getDI() {
            return DI;
        }
    }

    public static class DI {
        private String appKey;
        private String udid;
        private String appVersion;
        private String mac;

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
