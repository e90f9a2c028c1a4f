/*
 * Parsed page of usage reports with a current page and a page count. Fields are filled by JSON
 * parsing and read through getters, except read on each report, which can be changed locally
 * through setRead.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 使用报告列表的一页：报告、当前页和总页数
 */
public class UseAnalysisModel {
    private List<Records> records;
    private int currentPage;
    private int pageCount;

    public List<Records> getRecords() {
        return records;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * 一份报告；read 为 "0" 表示未读
     */
    public static class Records {
        private String id;
        private String title;
        private String summary;
        /** yyyy-MM-dd HH:mm:ss */
        private String createTime;
        /** yyyy-MM-dd */
        private String notificationDate;
        /**
         * read is a string flag, not a boolean; only "0" (unread) is documented, so compare it
         * with "0" as a string.
         */
        private String read;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getNotificationDate() {
            return notificationDate;
        }

        public String getRead() {
            return read;
        }

        public void setRead(String read) {
            this.read = read;
        }
    }
}
