/*
 * Response holding an error code that defaults to 0 and a list of UserInfo.
 */
package ai.bell.ubao.model;

import java.util.List;

/**
 * 1000 设备使用者进行故事开始、故事结束、回调；天气状况、紫外线、穿衣、晨检、周计划、闹钟操作返回响应对象
 *
 */
public class UserInfoBean {
    /**
     * 请求数据 userinfo ，err
     */
    private int err;
    /**
     * 请求数据 userinfo , list
     */
    private List<UserInfo> userInfoList;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    /**
     * Named getUserInfo, though it returns the list stored in userInfoList.
     */
    public List<UserInfo> getUserInfo() {
        return userInfoList;
    }

    public void setUserInfo(List<UserInfo> userInfo) {
        this.userInfoList = userInfo;
    }
}
