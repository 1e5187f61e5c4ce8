/*
 * Adds key removal, going through the parent's getPreferences so the same preference file is
 * written.
 */
package com.elmera.payment.jupack.common.net.child;

/**
 * 与 common.util.SharedPreferencesUtil 共用同一个配置文件，另加 removeData。
 */
public class SharedPreferencesUtil extends com.elmera.payment.jupack.common.util.SharedPreferencesUtil {

    public static void removeData(android.content.Context context, String key) {
        getPreferences(context).edit().remove(key).commit();
    }
}
