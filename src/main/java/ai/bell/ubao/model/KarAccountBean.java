/*
 * Account-type response with an error code starting at -1.
 */
package ai.bell.ubao.model;

/**
 * 返回用户账号类型
 */

public class KarAccountBean {
    /**
     * 返回的业务错误码 err
     */
    private int err = -1;

    private int account;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    /**
     * Raw int that defaults to 0; its values are not defined here.
     */
    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }
}
