/*
 * Holds a server reply as a code, a message and raw JSON data. There are no setters, so Gson fills
 * the private fields.
 */
package com.dortano.multicriteriasdk.auth;

import com.dortano.multicriteriasdk.utils.JsonInterface;
import com.google.gson.JsonElement;

/**
 * 接口返回结果
 */
public class BaseHttpResult implements JsonInterface {
    /**
     * Compared by HttpUtils against its success code to choose between onSuccess and onError.
     */
    private int code;
    private String msg;
    /**
     * Kept as an untyped JsonElement, so each caller reads whatever shape its endpoint returns.
     */
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
