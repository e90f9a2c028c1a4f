/*
 * Extends the user-center reply with a return code and a token result; all fields are get-only, so
 * they stay null or zero unless filled from outside.
 */
package ai.bell.ubao.model;

/**
 * 用户中心返回数据：returnCode 为 "0000" 表示成功
 */
public class ResponseBean extends BaseResponseBean {
    private String returnCode;
    private Result result;

    public String getReturnCode() {
        return returnCode;
    }

    public Result getResult() {
        return result;
    }

    /**
     * 登录与刷新token的结果：flushTokenExpire 为刷新token的失效时间（毫秒）
     */
    public static class Result {
        private String accessToken;
        private String flushToken;
        /**
         * Stays 0 when the reply omits it.
         */
        private long flushTokenExpire;
        private String accountId;

        public String getAccessToken() {
            return accessToken;
        }

        public String getFlushToken() {
            return flushToken;
        }

        public long getFlushTokenExpire() {
            return flushTokenExpire;
        }

        public String getAccountId() {
            return accountId;
        }
    }
}
