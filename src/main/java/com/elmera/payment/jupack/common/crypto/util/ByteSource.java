package com.elmera.payment.jupack.common.crypto.util;

/**
 * 一段字节数据，可取出原始字节或编码成十六进制 / Base64 文本。
 */
public interface ByteSource {

    /**
     * @return 底层的字节数组
     */
    byte[] getBytes();

    /**
     * @return 字节的十六进制（小写）文本
     */
    String toHex();

    /**
     * @return 字节的 Base64 文本
     */
    String toBase64();

    /**
     * @return 没有数据时为 true
     */
    boolean isEmpty();
}
