/*
 * Encrypts and decrypts byte arrays and streams with the block cipher named at construction. Both
 * encrypt methods write a random one-block IV, taken from a shared SecureRandom, ahead of the
 * body. Both decrypt methods read that leading block back as the IV. So the output of either
 * encrypt method can be fed to either decrypt method. Every GeneralSecurityException or
 * IOException surfaces as CryptoException. Array results come back as a ByteSource that wraps the
 * result array.
 */
package com.elmera.payment.jupack.common.crypto;

import android.util.Base64;

import com.elmera.payment.jupack.common.crypto.util.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 分组密码服务：CBC 模式、PKCS5 填充，每次加密生成随机 IV，并把 IV 放在密文前面；
 * 解密时先取出 IV。
 */
public class DefaultBlockCipherService implements CipherService {

    private static final int BUFFER_SIZE = 512;

    private final String algorithmName;
    private final String transformation;
    private final SecureRandom random = new SecureRandom();

    public DefaultBlockCipherService(String algorithmName) {
        this.algorithmName = algorithmName;
        // For example, "AES" gives "AES/CBC/PKCS5Padding".
        this.transformation = algorithmName + "/" + OperationMode.CBC.name() + "/PKCS5Padding";
    }

    private Cipher newCipher(int mode, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            // The key length must suit the algorithm, or init throws, and that becomes a
            // CryptoException.
            cipher.init(mode, new SecretKeySpec(key, algorithmName), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new CryptoException("无法初始化 " + transformation, e);
        }
    }

    private int blockSize() {
        try {
            // A throwaway Cipher is created only to read the block size, which is 16 bytes for
            // AES.
            return Cipher.getInstance(transformation).getBlockSize();
        } catch (GeneralSecurityException e) {
            throw new CryptoException("不支持的算法 " + transformation, e);
        }
    }

    @Override
    public ByteSource encrypt(byte[] plaintext, byte[] key) throws CryptoException {
        // For AES, a 20-byte plaintext pads to 32 bytes, so with the 16-byte IV the output is 48
        // bytes.
        byte[] iv = new byte[blockSize()];
        random.nextBytes(iv);
        try {
            byte[] body = newCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plaintext);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return new Bytes(out);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("加密失败", e);
        }
    }

    @Override
    public ByteSource decrypt(byte[] ciphertext, byte[] decryptionKey) throws CryptoException {
        int n = blockSize();
        // Input shorter than one block cannot hold the IV.
        if (ciphertext == null || ciphertext.length < n) {
            throw new CryptoException("密文长度不足，缺少 IV");
        }
        byte[] iv = new byte[n];
        System.arraycopy(ciphertext, 0, iv, 0, n);
        try {
            // Only the bytes after the IV are deciphered, read from offset n.
            return new Bytes(newCipher(Cipher.DECRYPT_MODE, decryptionKey, iv)
                    .doFinal(ciphertext, n, ciphertext.length - n));
        } catch (GeneralSecurityException e) {
            throw new CryptoException("解密失败", e);
        }
    }

    @Override
    public void encrypt(InputStream in, OutputStream out, byte[] key) throws CryptoException {
        byte[] iv = new byte[blockSize()];
        random.nextBytes(iv);
        try {
            // The IV is written before any ciphertext so the stream decrypt can read it first.
            out.write(iv);
        } catch (IOException e) {
            throw new CryptoException("写入 IV 失败", e);
        }
        crypt(newCipher(Cipher.ENCRYPT_MODE, key, iv), in, out);
    }

    @Override
    public void decrypt(InputStream in, OutputStream out, byte[] decryptionKey) throws CryptoException {
        byte[] iv = new byte[blockSize()];
        try {
            int read = 0;
            // read may return fewer bytes than asked, so this loops until the block is full; end
            // of stream first means the input is too short.
            while (read < iv.length) {
                int r = in.read(iv, read, iv.length - read);
                if (r == -1) {
                    throw new CryptoException("密文长度不足，缺少 IV");
                }
                read += r;
            }
        } catch (IOException e) {
            throw new CryptoException("读取 IV 失败", e);
        }
        // The rest of the stream is the ciphertext body; neither stream is closed here, so the
        // caller owns both.
        crypt(newCipher(Cipher.DECRYPT_MODE, decryptionKey, iv), in, out);
    }

    // 分段处理流数据
    private void crypt(Cipher cipher, InputStream in, OutputStream out) {
        byte[] buf = new byte[BUFFER_SIZE];
        try {
            int len;
            while ((len = in.read(buf)) != -1) {
                byte[] part = cipher.update(buf, 0, len);
                // update returns null when the buffered input has not yet completed a block.
                if (part != null) {
                    out.write(part);
                }
            }
            // On encryption, doFinal emits the last padded block; on decryption it strips the
            // padding, and a wrong key or bad padding ends in CryptoException.
            out.write(cipher.doFinal());
            out.flush();
        } catch (IOException e) {
            throw new CryptoException("读写数据失败", e);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("加解密失败", e);
        }
    }

    /** 加解密结果 */
    private static final class Bytes implements ByteSource {
        private final byte[] bytes;

        Bytes(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public byte[] getBytes() {
            // Returns the wrapped array itself, so writing to it changes this result.
            return bytes;
        }

        @Override
        public String toHex() {
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, high nibble first; for example, 0xA5
                // gives "a5".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        }

        @Override
        public String toBase64() {
            // NO_WRAP keeps the Base64 text on one line.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }

        @Override
        public boolean isEmpty() {
            return bytes.length == 0;
        }
    }
}
