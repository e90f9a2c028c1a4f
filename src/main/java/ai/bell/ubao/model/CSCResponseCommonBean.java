/*
 * Common error pair of code and message; the code starts at -1.
 */
package ai.bell.ubao.model;

/**
 * 返回的公用的情况（错误信息）
 */
public class CSCResponseCommonBean {
    /**
     * 错误码
     */
    private int err = -1;
    /**
     * 错误信息
     */
    private String message;

    /**
     * The accessors say errorCode while the field is err, so field-based mapping uses err.
     */
    public int getErrorCode() {
        return err;
    }

    public void setErrorCode(int errorCode) {
        this.err = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
