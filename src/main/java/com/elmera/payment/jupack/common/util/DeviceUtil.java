/*
 * Holds two static helpers: one checks whether the active network is connected, the other reads
 * the app's versionName, returning "" when it is null or the package lookup fails.
 */
package com.elmera.payment.jupack.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备相关：网络是否可用、应用版本号。
 */
public class DeviceUtil {

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager is treated as offline.
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no active network, which also reads as
        // offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 应用版本名(versionName)，取不到时返回空串
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
