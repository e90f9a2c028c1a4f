/*
 * Common reply status with a settable code and message.
 */
package ai.bell.ubao.model;

/**
 * 通用返回数据：errorCode 为 0 表示成功
 */
public class ResponseCommonBean {
    /**
     * Starts at -1, so a reply that never sets errorCode does not read as success.
     */
    private int errorCode = -1;
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
