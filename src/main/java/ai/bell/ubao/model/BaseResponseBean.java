/*
 * Base for user-center replies, exposing only the message text.
 */
package ai.bell.ubao.model;

/**
 * 用户中心返回数据 message
 */
public class BaseResponseBean {
    private String message;

    public String getMessage() {
        return message;
    }
}
