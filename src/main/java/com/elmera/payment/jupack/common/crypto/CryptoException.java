/*
 * Unchecked error thrown by the cipher service, optionally wrapping the security or I/O cause
 * behind it.
 */
package com.elmera.payment.jupack.common.crypto;

/**
 * 加密/解密过程中出现的错误。
 */
public class CryptoException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }
}
