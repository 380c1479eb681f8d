package com.dortano.multicriteriasdk.auth;

import com.dortano.multicriteriasdk.utils.JsonInterface;
import com.google.gson.JsonElement;

/**
 * 接口返回结果
 */
public class BaseHttpResult implements JsonInterface {
    private JsonElement data;

    public JsonElement getData() {
        return data;
    }
}
