/*
 * Nests a reply in three levels: a result list of groups, each with a group id and its device
 * list, each device with udid, nickname and icon. All fields have getters only, so they stay null
 * unless filled from outside the class.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 群组中的设备
 */
public class GroupDeviceInfoBean {
    private List<Group> result;

    public List<Group> getResult() {
        return result;
    }

    public static class Group {
        private String groupId;
        private List<GroupInfo> devices;

        public String getGroupId() {
            return groupId;
        }

        public List<GroupInfo> getDevices() {
            return devices;
        }

        public static class GroupInfo {
            private String udid;
            private String nickname;
            private String icon;

            public String getUdid() {
                return udid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getIcon() {
                return icon;
            }
        }
    }
}
