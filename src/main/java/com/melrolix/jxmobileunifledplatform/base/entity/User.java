/*
 * Serializable user record holding account, id, login token, name, password, avatar URL and a
 * permission list. Every string starts as an empty string and the list as an empty ArrayList, so
 * getters return non-null values unless a setter was given null.
 */
package com.melrolix.jxmobileunifledplatform.base.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialization works because every field is a String or an ArrayList of strings.
 */
public class User  implements Serializable {

    /**
     * 用户账号，昵称
     */
    private String userAccount = "";

    /**
     * 用户账号，唯一标识
     */
    private String userId = "";

    /**
     * 用户登陆token
     */
    private String certifiedValue = "";

    /**
     * 姓名
     */
    private String userName = "";

    /**
     * 用户登陆密码
     */
    private String userPassword = "";

    /**
     * 用户头像请求url
     */
    private String userHeaderImageURL = "";

    /**
     * 特殊权限类
     */
    private ArrayList<String> userPermissionList = new ArrayList<String>();

    public String getUserAccount() {
        return userAccount;
    }

    public String getUserId() {
        return userId;
    }


    public String getCertifiedValue() {
        return certifiedValue;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getUserHeaderImageURL() {
        return userHeaderImageURL;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this user's permissions.
     */
    public ArrayList<String> getUserPermissionList() {
        return userPermissionList;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public void setCertifiedValue(String certifiedValue) {
        this.certifiedValue = certifiedValue;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setUserHeaderImageURL(String userHeaderImageURL) {
        this.userHeaderImageURL = userHeaderImageURL;
    }

    /**
     * Keeps the passed list by reference; passing null makes getUserPermissionList return null.
     */
    public void setUserPermissionList(ArrayList<String> userPermissionList) {
        this.userPermissionList = userPermissionList;
    }

}
