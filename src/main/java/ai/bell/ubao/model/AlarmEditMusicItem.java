/*
 * Carries one alarm tone choice as plain get/set properties; being Serializable, it can be put
 * whole into an Intent extra or Bundle.
 */
package ai.bell.ubao.model;

import java.io.Serializable;

/**
 * 闹钟铃声的一项：名称、铃声 id、地址、时长、是否选中
 */
public class AlarmEditMusicItem implements Serializable {
    private String name;
    private int musicId;
    private String url;
    /**
     * The length is kept as text, not a number.
     */
    private String time;
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMusicId() {
        return musicId;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
