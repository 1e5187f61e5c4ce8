/*
 * Turns a Serializable object into Base64 text and back. Writing throws IllegalArgumentException
 * when the object cannot be serialized. Reading returns null for empty or unreadable text.
 */
package com.elmera.payment.jupack.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字符串互转：Java 序列化后做 Base64，便于存进 SharedPreferences。
 */
public class SerializableUtil {

    public static String obj2Str(Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            // close flushes the object stream, so toByteArray sees every byte.
            oos.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new IllegalArgumentException("对象无法序列化", e);
        }
    }

    // obj2Str 的逆过程，字符串为空或无法还原时返回 null
    public static Object str2Obj(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                // The stream is closed whether readObject succeeds or throws.
                ois.close();
            }
        } catch (Exception e) {
            // Bad Base64, corrupt data or a missing class all end as null.
            e.printStackTrace();
            return null;
        }
    }
}
