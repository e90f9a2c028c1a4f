/*
 * Wraps one player status, holding a message id, ka, online status and udid under
 * uploadPlayerStatus, which stays null until set.
 */
package ai.bell.ubao.model;

public class PlayerStatusBean {
    private PlayerStatus uploadPlayerStatus;

    public PlayerStatus getUploadPlayerStatus() {
        return uploadPlayerStatus;
    }

    public void setUploadPlayerStatus(PlayerStatus uploadPlayerStatus) {
        this.uploadPlayerStatus = uploadPlayerStatus;
    }

    /**
     * Static nested; a new instance already carries id 1002.
     */
    public static class PlayerStatus {
        /**
         * 1002
         */
        private int id = 1002;
        /**
         * ka
         */
        private int ka;
        /**
         * 设备状态：1：在线 0：离线
         */
        private int status;
        /**
         * 设备udid
         */
        private String udid;

        /**
         * Returns 1002 unless a setter replaced it.
         */
        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Defaults to 0 until set.
         */
        public int getKa() {
            return ka;
        }

        public void setKa(int ka) {
            this.ka = ka;
        }

        /**
         * 1 means online and 0 offline per the field note; nothing enforces this.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }
    }
}
