/*
 * Application object that holds the login session in static token fields and in a member and
 * params cached from the serialized login string in local preferences. getPersonMember reads that
 * string on every call and deserializes it only when it differs from the one last loaded, so a
 * login saved by another screen takes effect on the next call. getTokenInfo copies the stored
 * token into the static fields. removeMemberInfo deletes the stored entries and resets memory to
 * the logged-out state.
 */
package com.elmera.payment.jupack;

import android.app.Application;

import com.elmera.payment.jupack.common.db.DBProvider;
import com.elmera.payment.jupack.common.net.child.SharedPreferencesUtil;
import com.elmera.payment.jupack.common.net.child.Token;
import com.elmera.payment.jupack.common.util.SerializableUtil;
import com.elmera.payment.jupack.entity.LoginInfo;
import com.elmera.payment.jupack.entity.Params;
import com.elmera.payment.jupack.entity.PersonMember;

import java.util.Date;

/**
 * 全局应用对象：保存登录用户、平台参数、令牌等全局状态。
 * 登录信息由登录页以 SerializableUtil.obj2Str 存在本地配置 "logininfo"、"tokeninfo" 下。
 */
public class AppContext extends Application {

    public static String accessToken = "";      // 访问令牌，未登录时为空串
    public static String refreshToke = "";      // 刷新令牌
    public static boolean isGestureValidity = false; // 手势密码是否已验证
    public static Date lastDate;                // 离开应用的时间，用于超时判断
    public static String openCashierStyle;      // 收银台弹窗的打开顺序标记
    public static String lastMobileNo;          // 上次发送注册验证码的手机号
    public static int timerCount;               // 验证码倒计时剩余秒数

    /**
     * Set together with params from one LoginInfo. Both are null when logged out or when the
     * stored string can't be read.
     */
    public PersonMember personMember;
    public Params params;
    // 当前 personMember 来自哪一份登录信息，登录信息变了就重新载入
    private String loadedLoginInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // DBProvider gets the application context before any activity is created.
        DBProvider.init(this);
    }

    /**
     * 取登录用户，未登录返回 null。已载入且本地登录信息未变时返回内存中的对象。
     */
    public PersonMember getPersonMember() {
        String info = (String) SharedPreferencesUtil.getData(this, "logininfo", "");
        if (info.length() == 0) {
            // The cache is cleared too, so a member loaded before the entry was removed is not
            // returned.
            clearMember();
            return null;
        }
        if (personMember == null || !info.equals(loadedLoginInfo)) {
            Object obj = SerializableUtil.str2Obj(info);
            // instanceof is also false for null, so any string that doesn't come back as a
            // LoginInfo is treated as logged out.
            if (!(obj instanceof LoginInfo)) {
                clearMember();
                return null;
            }
            LoginInfo loginInfo = (LoginInfo) obj;
            personMember = loginInfo.personMember;
            params = loginInfo.params;
            loadedLoginInfo = info;
        }
        return personMember;
    }

    // 从本地配置载入令牌
    public void getTokenInfo() {
        Object obj = SerializableUtil.str2Obj(
                (String) SharedPreferencesUtil.getData(this, "tokeninfo", ""));
        if (obj instanceof Token) {
            Token token = (Token) obj;
            // Null fields become the empty string, the same value used for no token.
            accessToken = token.accessToken == null ? "" : token.accessToken;
            refreshToke = token.refreshToken == null ? "" : token.refreshToken;
        } else {
            accessToken = "";
            refreshToke = "";
        }
    }

    // 退出登录：清除登录时保存的信息
    public void removeMemberInfo() {
        SharedPreferencesUtil.removeData(this, "logininfo");
        SharedPreferencesUtil.removeData(this, "tokeninfo");
        // The saved password entry is deleted along with the login and token entries.
        SharedPreferencesUtil.removeData(this, SharedPreferencesUtil.PWD_KEY);
        clearMember();
        accessToken = "";
        refreshToke = "";
    }

    private void clearMember() {
        personMember = null;
        params = null;
        loadedLoginInfo = null;
    }
}
