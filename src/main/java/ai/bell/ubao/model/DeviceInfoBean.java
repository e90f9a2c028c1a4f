package ai.bell.ubao.model;

import java.util.List;

/**
 * 设备信息（昵称、头像）
 */
public class DeviceInfoBean {
    private List<DeviceInfo> devInfoList;

    public List<DeviceInfo> getDevInfoList() {
        return devInfoList;
    }

    public static class DeviceInfo {
        private String udid;
        private String nickName;
        private String avatarURL;
        /**
         * 列表中是否选中，只在本地使用
         */
        private transient boolean select;

        public String getUdid() {
            return udid;
        }

        public String getNickName() {
            return nickName;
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
