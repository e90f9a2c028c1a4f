/*
 * Stand-in for the maker's signed-in user (com.unisound.unikar.karlibrary.model.UserInfo), which is
 * not served: the fields of the user info stored under "userinfo" that the app reads from it.
 */
package com.unisound.unikar.karlibrary.model;

public class UserInfo {
    private String nickName;

    public String getNickName() {
        return nickName;
    }
}
