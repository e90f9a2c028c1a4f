/*
 * Read-only user profile as parsed from the server; every field, gender and birthday included,
 * stays a raw string, so any formatting or validation happens where it is read.
 */
package ai.bell.ubao.model;

/**
 * 用户信息
 */
public class UserInfo {
    private String karAccount;
    private String nickName;
    private String avatarURL;
    private String gender;
    private String birthday;

    public String getKarAccount() {
        return karAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }
}
