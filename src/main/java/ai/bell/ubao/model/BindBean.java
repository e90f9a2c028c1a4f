/*
 * Result of a user bind or unbind call: an error code that defaults to -1, and the udid returned.
 */
package ai.bell.ubao.model;

/**
 * 用户绑定、解绑数据实体
 *
 */
public class BindBean {
    /**
     * 用户绑定、解绑返回的 err
     */
    private int err = -1;

    /**
     * 用户绑定、解绑返回的 udid
     */
    private String udid;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
