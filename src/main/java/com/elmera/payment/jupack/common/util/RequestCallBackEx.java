/*
 * Base callback for xUtils HTTP requests whose body is JSON: it turns the raw string response into
 * an object of the class given at construction and passes that object to the typed onSuccess.
 */
package com.elmera.payment.jupack.common.util;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 接口
 * 业务逻辑父类
 */
public abstract class RequestCallBackEx<T> extends RequestCallBack<String> {
    private Class<T> clz;

    public RequestCallBackEx(Class<T> mClass){
        this.clz = mClass;
    }

    @Override
    public void onSuccess(ResponseInfo<String> response) {
        try {
            String data = response.result;
            if (data != null) {
                // Parsing uses fastjson into the class passed to the constructor; a null body
                // skips this, so neither onSuccess(T) nor onFailure runs.
                T obj = JSON.parseObject(data, clz);
        	    onSuccess(obj);
            }
        } catch (Exception ex) {
        	// Both a parse error and any exception thrown by the subclass's onSuccess(T) are
        	// wrapped in an HttpException and sent to onFailure.
        	onFailure(new HttpException(ex), ex.toString());
        }
    }

    public abstract void onSuccess(T t);

}
