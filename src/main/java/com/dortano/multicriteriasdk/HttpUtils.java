/*
 * Sends the SDK's server requests through Retrofit and turns each reply into a BaseCallBack
 * outcome. Every public method builds a request body, gets a fresh Api proxy from api(), and hands
 * the Call to enqueue. enqueue makes one split for all of them: a missing body goes to onError
 * with the HTTP code, a server code of 10000 goes to onSuccess, any other server code goes to
 * onError with the server's message, and a transport failure goes to onError with -1. authenticate
 * saves the returned data before it notifies its listener. uploadDetectionData only logs its
 * outcome.
 */
package com.dortano.multicriteriasdk;

import android.app.Application;

import com.dortano.multicriteriasdk.auth.AuthStatusListener;
import com.dortano.multicriteriasdk.auth.BaseCallBack;
import com.dortano.multicriteriasdk.auth.BaseHttpResult;
import com.dortano.multicriteriasdk.bean.DeviceDetectionData;
import com.dortano.multicriteriasdk.db.SharedPreferencesUtils;
import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.utils.AppUtils;
import com.dortano.multicriteriasdk.utils.AuthStatus;
import com.dortano.multicriteriasdk.utils.LogUtils;
import com.dortano.multicriteriasdk.utils.SinoSharedPreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * SDK服务端接口：认证、设备列表、检测数据上传、生成报告。
 * 服务地址（以/结尾）取自 SharedPreferencesUtils.IP_ADDRESS，未设置时取系统属性 dortano.server。
 */
public class HttpUtils {
    /**
     * Log tag shared by the upload callbacks below.
     */
    private static final String TAG = "HttpUtils";
    /**
     * 服务端成功码
     */
    private static final int SUCCESS = 10000;

    /**
     * Paths are relative, so Retrofit resolves each one against the base URL that api() reads at
     * call time.
     */
    interface Api {
        @POST("sdk/auth")
        Call<BaseHttpResult> authenticate(@Body Map<String, String> body);

        @GET("sdk/devices")
        Call<BaseHttpResult> requestAllDevice();

        @POST("sdk/data")
        Call<BaseHttpResult> uploadDetectionData(@Body Map<String, Object> body);

        @POST("sdk/report")
        Call<BaseHttpResult> generateReport(@Body RequestBody body);
    }

    /**
     * Builds a new Retrofit instance on every call and caches nothing, so a changed stored address
     * takes effect on the next request. If the address cannot be parsed or does not end in "/",
     * baseUrl throws on the caller's thread before any request is sent.
     */
    private static Api api() {
        // The stored preference wins; the system property is only the default passed in for when
        // no address is stored.
        String address = (String) SharedPreferencesUtils.get(SharedPreferencesUtils.IP_ADDRESS,
                System.getProperty("dortano.server", ""), MulticriteriaSDKManager.getApplication());
        return new Retrofit.Builder().baseUrl(address)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(Api.class);
    }

    /**
     * 认证，成功时保存服务端下发的授权信息
     */
    public static void authenticate(final AuthStatusListener authStatusListener) {
        Application application = MulticriteriaSDKManager.getApplication();
        // The server receives three string fields: the app's package name, its signature SHA-1 and
        // the manifest meta-data value.
        Map<String, String> body = new HashMap<>();
        body.put("packageName", application.getPackageName());
        body.put("sign", AppUtils.getSignatureSha1());
        body.put("appKey", AppUtils.getMetaDataValue("DORTANO_APPKEY"));
        enqueue(api().authenticate(body), new BaseCallBack() {
            @Override
            public void onSuccess(BaseHttpResult baseHttpResult) {
                // Saves the auth data before the listener runs, so the listener already sees the
                // new auth info when it is called.
                SinoSharedPreferences.getInstance().saveAuthInfo(baseHttpResult.getData().getAsString());
                // On this path the code passed on is always SUCCESS, because enqueue calls
                // onSuccess only for that code.
                authStatusListener.onAuthStatus(new AuthStatus(baseHttpResult.getCode(), baseHttpResult.getMsg()));
            }

            @Override
            public void onError(int statusCode, String msg) {
                // Receives every failure kind: the HTTP code when the body is missing, the
                // server's own code, or -1 for a transport error.
                authStatusListener.onAuthStatus(new AuthStatus(statusCode, msg));
            }
        });
    }

    /**
     * 获取服务端支持的设备列表
     */
    public static void requestAllDevice(BaseCallBack baseCallBack) {
        enqueue(api().requestAllDevice(), baseCallBack);
    }

    /**
     * 上传一条检测数据
     */
    public static void uploadDetectionData(SNDevice snDevice, DeviceDetectionData detectionData) {
        // Gson serialises both objects into one JSON object with the keys "device" and "data".
        Map<String, Object> body = new HashMap<>();
        body.put("device", snDevice);
        body.put("data", detectionData);
        // The upload is fire-and-forget: the caller gets no result and nothing is retried, only
        // logged.
        enqueue(api().uploadDetectionData(body), new BaseCallBack() {
            @Override
            public void onSuccess(BaseHttpResult baseHttpResult) {
                LogUtils.d(TAG, "数据上传成功");
            }

            @Override
            public void onError(int statusCode, String msg) {
                LogUtils.e(TAG, "数据上传失败 errorCode: " + statusCode + " errorMsg: " + msg);
            }
        });
    }

    /**
     * 数据上传生成报告，request为报告请求的JSON
     */
    public static void generateReport(String request, BaseCallBack baseCallBack) {
        // The caller's JSON string is sent unchanged as the raw body, without going through the
        // Gson converter.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), request);
        enqueue(api().generateReport(body), baseCallBack);
    }

    /**
     * Retrofit delivers these callbacks on Android's main thread by default, so each BaseCallBack
     * method runs there.
     */
    private static void enqueue(Call<BaseHttpResult> call, final BaseCallBack baseCallBack) {
        call.enqueue(new Callback<BaseHttpResult>() {
            @Override
            public void onResponse(Call<BaseHttpResult> call, Response<BaseHttpResult> response) {
                BaseHttpResult result = response.body();
                // A null body comes back for non-2xx HTTP responses and for empty ones, so the
                // HTTP status and reason are passed on instead.
                if (result == null) {
                    baseCallBack.onError(response.code(), response.message());
                } else if (result.getCode() == SUCCESS) {
                    baseCallBack.onSuccess(result);
                } else {
                    baseCallBack.onError(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(Call<BaseHttpResult> call, Throwable t) {
                // -1 marks a failure with no HTTP response at all, such as a timeout or no
                // network; the message may be null.
                baseCallBack.onError(-1, t.getMessage());
            }
        });
    }
}
