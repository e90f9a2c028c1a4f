/*
 * Holds only the error code returned by playback and volume commands, starting at -1.
 */
package ai.bell.ubao.model;

/**
 * 数据操作数据实体
 *
 */
public class OperateBean {
    /**
     * 音量设置、音量加、音量减，上一首，下一首，播放，暂停返回的 err
     */
    private int err = -1;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }
}
