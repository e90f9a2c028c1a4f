/*
 * Plain holder for one device's basic state: udid, online flag, battery, image and app versions,
 * SD card details, sleep idle time, and the TTS speaker id and name. Numbers default to 0 and
 * strings to null until set.
 */
package ai.bell.ubao.model;

/**
 * 当前设备基本信息
 *
 */
public class DeviceBasicInfo {

    /**
     * 设备UDID
     */
    private String udid;

    /**
     * 设备是否在线 1：在线 0：不在线
     */
    private int online;

    /**
     *电池状态
     */
    private String batPer;

    /**
     * 设备图片版本
     */
    private String imgVer;

    /**
     * app版本号
     */
    private String appVer;

    /**
     * SD卡内存信息(现用)
     */
    private String sdCard;

    /**
     * 休眠时间
     */
    private String sleepIdleTime;

    /**
     * tts发音人id
     */
    private int ttsPronouncePersonId;

    /**
     * tts发音人名称
     */
    private String ttsPronouncePersonName;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * Returns the raw int; 1 and 0 are the documented values, and nothing rejects others.
     */
    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * The battery value is kept as text, so any numeric use must parse it first.
     */
    public String getBatPer() {
        return batPer;
    }

    public void setBatPer(String batPer) {
        this.batPer = batPer;
    }

    public String getImgVer() {
        return imgVer;
    }

    public void setImgVer(String imgVer) {
        this.imgVer = imgVer;
    }


    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    /**
     * SD card details are one string; nothing here splits or parses them.
     */
    public String getSdCard() {
        return sdCard;
    }

    public void setSdCard(String sdCard) {
        this.sdCard = sdCard;
    }

    public String getSleepIdleTime() {
        return sleepIdleTime;
    }

    public void setSleepIdleTime(String sleepIdleTime) {
        this.sleepIdleTime = sleepIdleTime;
    }

    /**
     * Returns 0 when never set, which cannot be told apart from a real id of 0.
     */
    public int getTtsPronouncePersonId() {
        return ttsPronouncePersonId;
    }

    public void setTtsPronouncePersonId(int ttsPronouncePersonId) {
        this.ttsPronouncePersonId = ttsPronouncePersonId;
    }

    public String getTtsPronouncePersonName() {
        return ttsPronouncePersonName;
    }

    public void setTtsPronouncePersonName(String ttsPronouncePersonName) {
        this.ttsPronouncePersonName = ttsPronouncePersonName;
    }

}
