/*
 * Holds a group QR code payload: version and dataType can only be set, while data can be set and
 * read, so the object is built for encoding and read back only through data.
 */
package ai.bell.ubao.model;

/**
 * 群组二维码的内容
 */
public class QRCodeInfo {
    private String version;
    private String dataType;
    private QRCodeData data;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public QRCodeData getData() {
        return data;
    }

    public void setData(QRCodeData data) {
        this.data = data;
    }

    public static class QRCodeData {
        /**
         * 群组名称
         */
        private String content;
        /**
         * The group id carried by the code, next to the group name held in content.
         */
        private String groupId;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getGroupId() {
            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }
    }
}
