/*
 * Posts the app's package name to licence/check and passes the listener an enabled flag and a
 * message: a null body gives false with an empty message, and a failure gives false with the
 * throwable's message. A null listener gets nothing.
 */
package com.zennotia.dortano.http;

import android.app.Application;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 插件授权检查：向授权服务器查询本应用是否可用。结果由调用方存入 enable。
 */
public class CheckManager {

    /**
     * Static and not volatile; nothing in this class assigns it, so it stays false until a caller
     * does.
     */
    public static boolean enable = false;

    public static void check(Application application, final OnResultListener listener) {
        HttpRequest request = HttpRequest.requestPost("licence/check");
        request.putParam("packageName", application.getPackageName());
        HttpClient.getInstance().send(request, new HttpResponseListener<CheckResult>() {
            @Override
            public void onResponse(CheckResult data, Headers headers) {
                if (listener != null) listener.onResult(data != null && data.enable, data != null ? data.msg : "");
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onFailure(call, throwable);
                if (listener != null) listener.onResult(false, throwable.getMessage());
            }
        });
    }

    public interface OnResultListener {
        void onResult(boolean enable, String message);
    }

    static class CheckResult {
        boolean enable;
        String msg;
    }

}
