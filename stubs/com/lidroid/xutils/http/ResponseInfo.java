/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: the result of a request,
 * handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** Response body (a String for RequestCallBack<String>). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
