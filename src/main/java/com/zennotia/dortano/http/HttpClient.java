/*
 * Sends the requests described by HttpRequest through Retrofit and OkHttp and reports the results
 * to an HttpResponseListener. The singleton's constructor builds one OkHttpClient and one Gson
 * converter and then calls init with a base URL. init can be called again to rebuild Retrofit
 * against another base URL. send picks the HttpService method from the request's method code.
 * handleNetDataCallback then enqueues the call and turns the raw body into either a String or a
 * Gson-parsed object, depending on the listener's type argument.
 */
package com.zennotia.dortano.http;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public final class HttpClient {

    private static HttpClient instance = null;

    /**
     * Shared by every Retrofit instance that init builds, so the timeout and retry settings
     * survive a change of base URL.
     */
    private OkHttpClient mClient = null;
    private Converter.Factory mConverterFactory = null;

    private Retrofit mRetrofit = null;

    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }

    private HttpClient() {
        OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        // Connecting, reading and writing each wait at most 30 seconds. retryOnConnectionFailure
        // lets OkHttp retry certain connection failures on its own.
        mBuilder.connectTimeout(30, TimeUnit.SECONDS);
        mBuilder.readTimeout(30, TimeUnit.SECONDS);
        mBuilder.writeTimeout(30, TimeUnit.SECONDS);
        mBuilder.retryOnConnectionFailure(true);
        mClient = mBuilder.build();

        mConverterFactory = GsonConverterFactory.create();

        // The base URL comes from the dortano.server system property, with a fixed fallback when
        // the property is unset.
        init(System.getProperty("dortano.server", "http://203.0.113.10:8888"));
    }

    /**
     * Rebuilds mRetrofit, and requests sent afterwards resolve their relative URLs against
     * baseUrl. Retrofit's builder throws IllegalArgumentException when the base URL's path does
     * not end in '/'.
     */
    public void init(String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.client(mClient);
        builder.addConverterFactory(mConverterFactory);
        mRetrofit = builder.build();
    }

    /**
     * Does nothing, and never calls the listener, when mRetrofit or the request is null. GET sends
     * params as the query string, and POST form-encodes them as fields. POST_BODY and
     * POST_BODY_LIST keep params in the query and send the map or the list as a Gson JSON body.
     * POST_UPLOAD sends the file parts as multipart with params in the query.
     */
    public <T> void send(HttpRequest mRequest, HttpResponseListener<T> responseListener) {
        if (mRetrofit != null && mRequest != null) {
            HttpService service = mRetrofit.create(HttpService.class);
            // The header map is passed on as a String map; Retrofit converts each value to a string.
            if (mRequest.getMethod() == HttpRequest.GET) {
                Call<ResponseBody> call = service.get(mRequest.getUrl(), (Map<String, String>) (Map) mRequest.getHeaders(), mRequest.getParams());
                handleNetDataCallback(call, responseListener);
            } else if (mRequest.getMethod() == HttpRequest.POST) {
                Call<ResponseBody> call = service.post(mRequest.getUrl(), (Map<String, String>) (Map) mRequest.getHeaders(), mRequest.getParams());
                handleNetDataCallback(call, responseListener);
            } else if (mRequest.getMethod() == HttpRequest.POST_BODY) {
                Call<ResponseBody> call = service.post(mRequest.getUrl(), (Map<String, String>) (Map) mRequest.getHeaders(), mRequest.getParams(), mRequest.getBodys());
                handleNetDataCallback(call, responseListener);
            } else if (mRequest.getMethod() == HttpRequest.POST_BODY_LIST) {
                Call<ResponseBody> call = service.post(mRequest.getUrl(), (Map<String, String>) (Map) mRequest.getHeaders(), mRequest.getParams(), mRequest.getBodysList());
                handleNetDataCallback(call, responseListener);
            } else if (mRequest.getMethod() == HttpRequest.POST_UPLOAD) {
                Call<ResponseBody> call = service.postUpload(mRequest.getUrl(), mRequest.getHeaders(), mRequest.getParams(), mRequest.getParts());
                handleNetDataCallback(call, responseListener);
            }
        }
    }

    /**
     * The call runs asynchronously and the method returns at once. Results come back through
     * Retrofit's Callback.
     */
    private <T> void handleNetDataCallback(Call<ResponseBody> call, final HttpResponseListener<T> responseListener) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (responseListener != null) {
                    try {
                        // body() is null for non-2xx responses, so such responses end in onFailure
                        // through the catch below.
                        String jsonStr = response.body().string();
                        // A listener typed on String receives the raw text. Any other type
                        // argument is parsed by a new Gson instance, and a parse error also goes
                        // to onFailure.
                        if (!String.class.equals(responseListener.getType())) {
                            T data = new Gson().fromJson(jsonStr, responseListener.getType());
                            responseListener.onResponse(data, response.headers());
                        } else {
                            responseListener.onResponse((T) jsonStr, response.headers());
                        }
                    } catch (Exception exception) {
                        // The catch also covers exceptions thrown by the listener's own
                        // onResponse; in that case onFailure runs after it.
                        exception.printStackTrace();
                        responseListener.onFailure(call, exception);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (responseListener != null) {
                    responseListener.onFailure(call, t);
                }
            }
        });
    }

    public interface HttpService {
        @GET
        Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params);

        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers, @FieldMap Map<String, Object> params);

        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params, @Body Map<String, Object> body);

        @POST
        Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, Object> params, @Body List<Object> bodys);

        @Multipart
        @POST
        Call<ResponseBody> postUpload(@Url String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> params, @Part List<MultipartBody.Part> parts);
    }
}
