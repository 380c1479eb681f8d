/*
 * Wraps one shared Gson instance for converting objects to and from JSON.
 */
package com.dortano.multicriteriasdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * Gson keeps no per-call state, so one instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * 解析失败返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            LogUtils.e("JsonUtils", e.toString());
            return null;
        }
    }

    public static <T> T fromJsonArray(JsonArray array, Type type) {
        // Unlike fromJson, nothing is caught here.
        return gson.fromJson(array, type);
    }
}
