/*
 * Encryption always throws IllegalStateException on failure. Decryption instead returns "" on any
 * failure, including null or non-Base64 input, so callers must treat "" as "nothing usable".
 */
package com.elmera.payment.jupack.common.util;

import android.util.Base64;

import com.elmera.payment.jupack.AppConfig;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 二维码内容的加解密：AES/ECB/PKCS5Padding，密钥为 AppConfig.PRIVATE_KEY 的 MD5（16 字节），
 * 密文以 Base64 文本表示。
 */
public class AESEncryptor {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static SecretKeySpec getKey() throws Exception {
        // MD5 yields 16 bytes, so the key is AES-128; it is re-derived on every call.
        byte[] key = MessageDigest.getInstance("MD5").digest(AppConfig.PRIVATE_KEY.getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }

    public static String encryptString(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            byte[] out = cipher.doFinal(content.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("加密失败", e);
        }
    }

    // 解密失败（不是本应用生成的内容）时返回空串
    public static String decryptString(String content) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey());
            // trim drops surrounding whitespace; DEFAULT decoding also accepts the NO_WRAP text
            // produced by encryptString.
            byte[] out = cipher.doFinal(Base64.decode(content.trim(), Base64.DEFAULT));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
