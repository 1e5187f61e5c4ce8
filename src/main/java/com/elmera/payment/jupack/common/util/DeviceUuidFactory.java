/*
 * Gives one device UUID per process, shared by every instance through a static volatile field with
 * double-checked locking. The first run creates it and saves it under device_uuid; later runs read
 * it back. So the value stays stable as long as that preference survives.
 */
package com.elmera.payment.jupack.common.util;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：首次由 ANDROID_ID 生成（取不到时随机生成），之后保存在本地配置里一直使用。
 */
public class DeviceUuidFactory {
    private static final String PREFS_DEVICE_ID = "device_uuid";
    private static volatile UUID uuid;

    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {
                    String id = (String) SharedPreferencesUtil.getData(context, PREFS_DEVICE_ID, "");
                    if (id.length() > 0) {
                        // fromString throws IllegalArgumentException if the stored text is not a
                        // UUID.
                        uuid = UUID.fromString(id);
                    } else {
                        uuid = createUuid(context);
                        SharedPreferencesUtil.saveData(context, PREFS_DEVICE_ID, uuid.toString());
                    }
                }
            }
        }
    }

    private static UUID createUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            // A random UUID stays stable only through the saved preference.
            return UUID.randomUUID();
        }
        try {
            // nameUUIDFromBytes gives an MD5-based UUID, so the same ANDROID_ID always yields the
            // same UUID.
            return UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return UUID.randomUUID();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
