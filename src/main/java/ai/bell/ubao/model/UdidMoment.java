/*
 * Read-only conversation record filled by JSON parsing; DeviceBBInfoActivity takes the time of the
 * last loaded record as the cursor for fetching older ones.
 */
package ai.bell.ubao.model;

/**
 * 设备的一条对话记录：对设备说的话、设备的回答，以及设备的昵称和头像
 */
public class UdidMoment {
    /** 毫秒 */
    private long time;
    private String req;
    private String resp;
    private String nickname;
    private String uri;

    public long getTime() {
        return time;
    }

    public String getReq() {
        return req;
    }

    public String getResp() {
        return resp;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUri() {
        return uri;
    }
}
