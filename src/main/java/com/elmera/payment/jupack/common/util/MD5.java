/*
 * Computes MD5 as 32 lowercase hex characters, plus a two-pass salted form. Both encoding and
 * algorithm errors are rethrown as IllegalStateException.
 */
package com.elmera.payment.jupack.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，输出 32 位小写十六进制。
 */
public class MD5 {

    public static String get32MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null input is hashed as "".
            byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Two zero-padded hex digits per byte, so 16 digest bytes give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // 两次 MD5：先对内容做 MD5，再对 结果+salt 做 MD5
    public static String get32MD5Twince(String str, String salt) {
        // The second pass hashes the 32-character hex text with the salt appended, and a null salt
        // adds nothing.
        return get32MD5(get32MD5(str) + (salt == null ? "" : salt));
    }
}
