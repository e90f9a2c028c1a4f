/*
 * Device list response: an error code, which starts at 0 here, and a list of entries, each holding
 * a udid and a dAppkey.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 返回设备列表
 *
 */
public class MyDeviceBean {
    /**
     * 返回的业务错误码 err
     */
    private int err;

    /**
     * 返回设备列表 set
     */
    private List<Udid> set;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public List<Udid> getSet() {
        return set;
    }

    public void setSet(List<Udid> set) {
        this.set = set;
    }

    /**
     * Static nested, so it can be created on its own.
     */
    public static class Udid {
        /**
         * 设备的 udid
         */
        private String udid;

        /**
         * 设备的dAppkey
         */
        private String dAppkey;

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        /**
         * The accessor keeps the field's lowercase d, giving getdAppkey rather than getDAppkey.
         */
        public String getdAppkey() {
            return dAppkey;
        }

        public void setdAppkey(String dAppkey) {
            this.dAppkey = dAppkey;
        }
    }


}
