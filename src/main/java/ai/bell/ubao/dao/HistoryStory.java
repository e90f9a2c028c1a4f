/*
 * Records one audio played on one device as a database row. The unique index over fid and user
 * allows a single row per pair: fid 5 played on two devices makes two rows, while inserting fid 5
 * for the same device a second time breaks the constraint, so a repeat play is kept by updating
 * the stored row.
 */
package ai.bell.ubao.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * 历史播放故事：一台设备（user 为设备 udid）一首一行，再次播放时覆盖原行并更新 modifyTime
 */
@Entity(indexes = {
        @Index(value = "fid, user", unique = true)
})
public class HistoryStory {

    @Id
    private Long id;
    /**
     * 音频名称
     */
    private String n;
    private String artist;
    /**
     * 音频 id
     */
    private long fid;
    private int ds;
    private int c;
    /**
     * 播放设备的 udid
     */
    private String user;
    /**
     * 最近播放时间（毫秒）
     */
    private long modifyTime;

    // Takes every column in declaration order, id first and modifyTime last; a null id describes a
    // row that has not been stored yet.
    public HistoryStory(Long id, String n, String artist, long fid, int ds, int c, String user, long modifyTime) {
        this.id = id;
        this.n = n;
        this.artist = artist;
        this.fid = fid;
        this.ds = ds;
        this.c = c;
        this.user = user;
        this.modifyTime = modifyTime;
    }

    public HistoryStory() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getN() {
        return this.n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getArtist() {
        return this.artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getFid() {
        return this.fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public int getDs() {
        return this.ds;
    }

    public void setDs(int ds) {
        this.ds = ds;
    }

    public int getC() {
        return this.c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public String getUser() {
        return this.user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getModifyTime() {
        return this.modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
