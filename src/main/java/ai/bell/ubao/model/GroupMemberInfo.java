/*
 * Plain avatar and nickname holder; both fields are settable and null until set.
 */
package ai.bell.ubao.model;

/**
 * 群成员或群设备（头像、昵称）；空的一项是加号或减号按钮
 */
public class GroupMemberInfo {
    private String avatarURL;
    private String nickName;

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
