/*
 * Response for the current play list: an error code, the audio items and a song count.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 当前播放音频数据实体类
 *
 */

public class AudioBean {
    /**
     * 当前播放列表返回的 err
     */
    private int err = -1;


    /**
     * 当前播放列表返回的 list
     */
    private List<AudioContent> list;

    /**
     * 当前播放列表返回歌曲数目
     */
    private int counter;

    /**
     * Returns -1 until a value is set.
     */
    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }


    /**
     * The counter is stored apart from this list; nothing here ties it to the list's size.
     */
    public List<AudioContent> getList() {
        return list;
    }

    public void setList(List<AudioContent> list) {
        this.list = list;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
