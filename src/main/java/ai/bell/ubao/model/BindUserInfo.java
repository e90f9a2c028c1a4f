/*
 * Has getters only; nothing in the class sets its fields, which stay at their defaults unless
 * filled by reflection.
 */
package ai.bell.ubao.model;

/**
 * 设备绑定的用户：authType 为 0 是管理员（设备主人）
 */
public class BindUserInfo {
    private String karAccount;
    private String nickName;
    private String avatarURL;
    private int authType;

    public String getKarAccount() {
        return karAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public int getAuthType() {
        return authType;
    }
}
