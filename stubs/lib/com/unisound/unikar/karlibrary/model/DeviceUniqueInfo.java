/*
 * Stand-in for the maker's speaker key (udid and device app key), which is not served.
 */
package com.unisound.unikar.karlibrary.model;

public class DeviceUniqueInfo {
    private String udid;
    private String dAppkey;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getdAppkey() {
        return dAppkey;
    }

    public void setdAppkey(String dAppkey) {
        this.dAppkey = dAppkey;
    }
}
