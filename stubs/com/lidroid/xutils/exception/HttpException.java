/*
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException: a failed HTTP request,
 * with the status code when the server answered.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    /** HTTP status code, or 0 when there was no answer. */
    private int exceptionCode;

    public HttpException(Throwable cause) {
        super(cause);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
