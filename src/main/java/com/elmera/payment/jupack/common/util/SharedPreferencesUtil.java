/*
 * Every key lives in one private preference file. saveData picks the put method from the value's
 * runtime type: null removes the key, and any other type is stored as toString. getData picks the
 * getter from the default's type, so the default must have the same type that was saved. For
 * example, saving Integer 5 and reading with 0L makes SharedPreferences throw ClassCastException.
 * savaPwd and getPwd pass the password through AESEncryptor.
 */
package com.elmera.payment.jupack.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存取，整个应用共用一个配置文件。
 * getData 按默认值的类型取值（String/Boolean/Long/Integer/Float），saveData 按值的类型保存。
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "jupack_data";
    /** 登录密码的键，保存时经 AESEncryptor 加密 */
    public static final String PWD_KEY = "loginPwd";

    protected static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(Context context, String key, Object data) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (data == null) {
            editor.remove(key);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else {
            editor.putString(key, data.toString());
        }
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static Object getData(Context context, String key, Object defValue) {
        SharedPreferences sp = getPreferences(context);
        if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A null default returns null when the key is missing.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    // 保存登录密码（自动登录用）
    public static void savaPwd(Context context, String pwd) {
        // A null password removes the key instead of storing encrypted text.
        saveData(context, PWD_KEY, pwd == null ? null : AESEncryptor.encryptString(pwd));
    }

    // 取登录密码，没有时返回空串
    public static String getPwd(Context context) {
        String s = (String) getData(context, PWD_KEY, "");
        // Empty storage returns "" without decrypting, and a decrypt failure also gives "", so
        // both cases look the same to callers.
        return s.length() == 0 ? "" : AESEncryptor.decryptString(s);
    }
}
