/*
 * Reports a request's outcome: onSuccess for the server's success code, onError with an HTTP,
 * server or -1 code.
 */
package com.dortano.multicriteriasdk.auth;

/**
 * 接口请求回调
 */
public interface BaseCallBack {
    void onSuccess(BaseHttpResult baseHttpResult);

    void onError(int statusCode, String msg);
}
