/*
 * Wraps the list of devices from a device-info reply. Each entry carries id, nickname and avatar
 * from the reply, plus a select flag that starts false and changes only through setSelect.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 设备信息数据实体类（getDeviceInfoNew 返回）
 */
public class DeviceInfoBean {

    /**
     * Stays null if the reply has no such list.
     */
    private List<DeviceInfo> devInfoList;

    public List<DeviceInfo> getDevInfoList() {
        return devInfoList;
    }

    public static class DeviceInfo {
        private String udid;
        private String nickName;
        private String avatarURL;
        /**
         * 界面上的选中状态，不来自服务器
         */
        private boolean select;

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatarURL() {
            return avatarURL;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
