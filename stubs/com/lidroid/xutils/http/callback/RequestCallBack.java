/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: the callback that
 * HttpUtils.send calls on the main thread.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** 请求成功 (HTTP 2xx), on the main thread. */
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** 请求失败 (network error or non-2xx status), on the main thread. */
    public abstract void onFailure(HttpException error, String msg);
}
