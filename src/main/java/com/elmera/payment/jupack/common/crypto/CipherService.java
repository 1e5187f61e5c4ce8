package com.elmera.payment.jupack.common.crypto;

import com.elmera.payment.jupack.common.crypto.util.ByteSource;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 对称加密/解密服务。
 */
public interface CipherService {

    /**
     * 使用指定密钥加密指定明文，返回生成的密文。
     *
     * @param plaintext 要加密的明文字节
     * @param key       用于加密的密钥字节
     * @return          使用指定密钥加密明文的密文值
     * @throws CryptoException 如果由于任何原因而不能加密
     */
    ByteSource encrypt(byte[] plaintext, byte[] key) throws CryptoException;

    /**
     * 使用指定密钥加密指定流中的数据，并将加密数据写入指定的输出流。
     *
     * @param in        读取明文的输入流
     * @param out       写入加密数据的输出流
     * @param key       用于加密的密钥字节
     * @throws CryptoException 如果由于任何原因而不能加密数据
     */
    void encrypt(InputStream in, OutputStream out, byte[] key) throws CryptoException;

    /**
     * 使用指定的密钥对指定密文进行解密，并返回产生的明文。
     *
     * @param ciphertext        要解密的密文字节数组
     * @param decryptionKey     用于解密数据的密钥字节数组
     * @return                  解密后的明文
     * @throws CryptoException  如果解密时发生任何问题（例如：错误的密钥、格式错误的密文等）
     */
    ByteSource decrypt(byte[] ciphertext, byte[] decryptionKey) throws CryptoException;

    /**
     * 使用指定的密钥对输入流中的密文进行解密，并将明文写入输出流。
     *
     * @param in                读取加密数据的输入流
     * @param out               写入解密数据的输出流
     * @param decryptionKey     用于解密数据的密钥字节
     * @throws CryptoException  如果解密时发生任何问题（例如：错误的密钥、格式错误的密文等）
     */
    void decrypt(InputStream in, OutputStream out, byte[] decryptionKey) throws CryptoException;

}
