/*
 * Serializable details of one audio item: name, artist, fid, play length and download state, held
 * as plain fields with getters and setters.
 */
package ai.bell.ubao.model;

import java.io.Serializable;

/**
 * 音频详细信息
 *
 */
public class AudioContent implements Serializable{
    /**
     * 音频名称
     */
    private String n;
    /**
     * 歌手名称
     */
    private String artist;
    /**
     * Held as a long and defaults to 0 until set.
     */
    private long fid;
    /**
     * 音频播放长度
     */
    private int ds;
    /**
     * 音频下载状态 0:下载 1:已下载
     */
    private int c;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public int getDs() {
        return ds;
    }

    public void setDs(int ds) {
        this.ds = ds;
    }

    /**
     * Returns the raw state; values other than the documented 0 and 1 pass through unchecked.
     */
    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}
