/*
 * Typed lookups on a fastjson JSONObject that return a caller-supplied default when the object is
 * null or lacks the key.
 */
package com.valvotia.creativehealthsdkwx.utils;

import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

    public static int getIntValue(JSONObject json, String key, int defValue) {
        // Only a missing key triggers the default. A key that is present but mapped to null gets
        // fastjson's own result for null, so {"a":null} with default 5 returns 0, not 5.
        return json != null && json.containsKey(key) ? json.getIntValue(key) : defValue;
    }

    public static byte getByteValue(JSONObject json, String key, byte defValue) {
        // The same rule, that only an absent key yields defValue, holds for every getter in this
        // class.
        return json != null && json.containsKey(key) ? json.getByteValue(key) : defValue;
    }

    public static boolean getBooleanValue(JSONObject json, String key, boolean defValue) {
        return json != null && json.containsKey(key) ? json.getBooleanValue(key) : defValue;
    }

    public static long getLongValue(JSONObject json, String key, long defValue) {
        return json != null && json.containsKey(key) ? json.getLongValue(key) : defValue;
    }

    public static float getFloatValue(JSONObject json, String key, float defValue) {
        return json != null && json.containsKey(key) ? json.getFloatValue(key) : defValue;
    }

    public static double getDoubleValue(JSONObject json, String key, double defValue) {
        return json != null && json.containsKey(key) ? json.getDoubleValue(key) : defValue;
    }

    public static short getShortValue(JSONObject json, String key, short defValue) {
        return json != null && json.containsKey(key) ? json.getShortValue(key) : defValue;
    }

    public static String getString(JSONObject json, String key, String defValue) {
        // A key present with a null value returns null here rather than defValue.
        return json != null && json.containsKey(key) ? json.getString(key) : defValue;
    }

    public static byte[] getBytes(JSONObject json, String key, byte[] defValue) {
        return json != null && json.containsKey(key) ? json.getBytes(key) : defValue;
    }
}
