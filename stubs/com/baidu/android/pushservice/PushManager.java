/*
 * Stand-in for Baidu push's com.baidu.android.pushservice.PushManager: push is not available
 * in this build, so startWork only logs that.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final String TAG = "PushManager";

    private PushManager() {
    }

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i(TAG, "Baidu push is not available here; startWork(" + loginType + ") does nothing.");
    }
}
