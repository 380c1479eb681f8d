/*
 * Base class for typed callbacks from HttpClient: subclasses override onResponse and onFailure,
 * and getType tells HttpClient what type to parse into.
 */
package com.zennotia.dortano.http;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings("unchecked")
public class HttpResponseListener<T> {

     /**
      * Reads the type argument from the subclass's generic superclass, so listeners must be
      * subclassed, as in new HttpResponseListener<User>(){}. A plain instance throws
      * ClassCastException.
      */
     public Type getType() {
        Class wClass = getClazz();
        return ((ParameterizedType)wClass.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Class getClazz() {
        return this.getClass();
    }

    public void onResponse(T data, Headers headers) {

    }

    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
         throwable.printStackTrace();
    }
}
