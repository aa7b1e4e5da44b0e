/*
 * Reads the current phone number and role value from shared preferences and keeps the logged-in
 * User there as an encoded string. The instance getters fall back to "0" when nothing usable is
 * stored. saveUser serializes the User, maps its bytes to ISO-8859-1 text, URL-encodes it and
 * stores it under "LoginUser"; getUser reverses those steps and returns a blank User on any
 * failure.
 */
package com.melrolix.jxmobileunifledplatform.base.cache;

import android.util.Log;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.base.entity.User;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.utils.DatabaseHelper;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 用户管理
 * 读取本地用户保存信息
 */
public class UserManager {

    private static UserManager instance;

    private DatabaseHelper dbHelper;

    /**
     * Set when the class loads and again by the constructor, so the static methods work without an
     * instance.
     */
    private static SharedPrefs store = App.getPreferences();

    public static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private UserManager() {
        store = App.getPreferences();
        this.dbHelper = DatabaseHelper.getInstance(App.getInstance());
    }

    /**
     * 获取保存到本地的当前手机号
     */
    public String getCurrentPhoneNumber() {
        String currentPhoneNumber = "0";
        // An empty stored value counts as absent and "0" is returned; MainBusinessCache then uses
        // usermobile "0", the same key as its default rows.
        if (!store.getString2(PrefKeys.phoneNumberKey).equals("")) {
            currentPhoneNumber = store.getString2(PrefKeys.phoneNumberKey);
        }
        if (ApiConfig.debugEnabled) {
            Log.i("currentPhoneNumber", "getCurrentPhoneNumber>>>>currentPhoneNumber: " + currentPhoneNumber);
        }
        return currentPhoneNumber;
    }

    /**
     * 获取保存到本地的当前角色（缓存表 jx_jsoncache 的 roleType 列用它）
     */
    public String getBoundPhoneNumber(){
        String boundPhoneNumber = "0";
        // Uses the value under the current role key only while App reports a logged-in user;
        // otherwise, or when that value is empty, returns "0".
        if(!store.getString2(PrefKeys.getCurrentRoleKey()).equals("")&&App.isUserLoggedIn()){
            boundPhoneNumber = store.getString2(PrefKeys.getCurrentRoleKey());
        }
        return boundPhoneNumber;
    }

    /**
     * 登录用户信息持久化保存到本地
     */
    public static void saveUser(User user) throws Exception {
        saveLoginUser(serializeUser(user));
    }

    /**
     * 获取指定登录用户信息
     */
    public static User getUser() {
        User user = new User();
        try {
            // Any failure, such as a missing or unreadable saved string, ends in the catch and
            // yields a blank User instead of null.
            user = deserializeUser(loadLoginUser());
        } catch (Exception e) {
            user = new User();
            if (ApiConfig.debugEnabled) {
                Log.e("UserManager", "UserManager-getUser错误" + e.getMessage());
            }
        }
        return user;
    }

    private static String serializeUser(User user) throws IOException {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
        objectOutputStream.writeObject(user);

        // ISO-8859-1 maps each byte to the character with the same code, so no byte is lost before
        // URL-encoding; e.g. byte 0xE9 becomes U+00E9, encoded as %C3%A9.
        String encode = URLEncoder.encode(arrayOutputStream.toString("ISO-8859-1"), "UTF-8");

        objectOutputStream.close();
        arrayOutputStream.close();
        return encode;
    }

    private static User deserializeUser(String userstr) throws IOException, ClassNotFoundException {
        String decode = URLDecoder.decode(userstr, "UTF-8");
        // Decoding %C3%A9 gives U+00E9, and ISO-8859-1 turns it back into byte 0xE9, restoring the
        // exact serialized stream.
        byte[] bytes = decode.getBytes("ISO-8859-1");

        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream objectInputStream = new ObjectInputStream(arrayInputStream);
        User user = (User) objectInputStream.readObject();

        objectInputStream.close();
        arrayInputStream.close();
        return user;
    }

    private static void saveLoginUser(String userstr) {
        store.putString("LoginUser", userstr);
    }

    private static String loadLoginUser() {
        return store.getString2("LoginUser");
    }

}
