/*
 * Response for one device's chat history: an outer error code and message, plus a page of records
 * with its own err, step size, last-page flag and start time.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 返回指定设备聊天记录
 *
 */
public class UdidMomentBean {
    /**
     * 错误信息
     */
    private String message;

    /**
     * 错误代码
     */
    private int errorCode;

    /**
     * 返回数据
     */
    private UdidMomentInfo result;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Defaults to 0, unlike the beans here that start at -1.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public UdidMomentInfo getResult() {
        return result;
    }

    public void setResult(UdidMomentInfo result) {
        this.result = result;
    }

    /**
     * Static nested page object; its err is separate from the outer errorCode, so each can report
     * its own value.
     */
    public static class UdidMomentInfo {
        /**
         * 返回的业务错误码
         */
        private int err;

        /**
         * 查询历史个数
         */
        private int stepSize;

        /**
         * 是否是最后一页
         */
        private boolean lastPage;

        /**
         * 开始时间
         */
        private String startTime;

        /**
         * 返回聊天记录列表
         */
        private List<UdidMoment> list;


        public int getErr() {
            return err;
        }

        public void setErr(int err) {
            this.err = err;
        }

        public int getStepSize() {
            return stepSize;
        }

        public void setStepSize(int stepSize) {
            this.stepSize = stepSize;
        }

        /**
         * False until set, so a page without the flag reads as not last.
         */
        public boolean isLastPage() {
            return lastPage;
        }

        public void setLastPage(boolean lastPage) {
            this.lastPage = lastPage;
        }

        /**
         * Kept as a string; nothing here parses it as a time.
         */
        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        /**
         * Null until set, not an empty list.
         */
        public List<UdidMoment> getList() {
            return list;
        }

        public void setList(List<UdidMoment> list) {
            this.list = list;
        }
    }
}
