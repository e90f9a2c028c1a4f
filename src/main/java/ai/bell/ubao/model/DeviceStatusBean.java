/*
 * Response with an error code starting at -1, a message, and a list of per-device status entries,
 * each holding a udid and online and playing flags.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 设备状态数据实体类
 *
 */
public class DeviceStatusBean {
    /**
     * 设备状态数据 err
     */
    private int errorCode = -1;
    /**
     * 设备状态数据 list
     */
    private List<DeviceStatus> result;

    private String message;

    /**
     * The accessors are named err and list while the fields are errorCode and result.
     */
    public int getErr() {
        return errorCode;
    }

    public void setErr(int err) {
        this.errorCode = err;
    }

    public List<DeviceStatus> getList() {
        return result;
    }

    public void setList(List<DeviceStatus> list) {
        this.result = list;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Static nested, so entries can be built without an outer instance.
     */
    public static class DeviceStatus{
        /**
         * 设备 UDID
         */
        private String udid;
        /**
         * 设备是否在线 1：在线 0：不在线
         */
        private int online;
        /**
         * 设备是否正在播放 1：正在播放 0：没有播放
         */
        private int playing;


        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        /**
         * Raw int; the 1 or 0 meaning is not enforced.
         */
        public int getOnline() {
            return online;
        }

        public void setOnline(int online) {
            this.online = online;
        }

        /**
         * Raw int, also unchecked; defaults to 0 when absent.
         */
        public int getPlaying() {
            return playing;
        }

        public void setPlaying(int playing) {
            this.playing = playing;
        }
    }


}
