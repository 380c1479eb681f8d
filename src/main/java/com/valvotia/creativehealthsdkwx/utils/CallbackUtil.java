/*
 * Wraps a result in a fastjson JSONObject and delivers it to a Weex JSCallback, doing nothing when
 * the callback is null. The two onCallback overloads differ only in their status key, "code" or
 * "result", and both invoke the callback once. onKeepAliveCallback tags the payload with "type"
 * and uses invokeAndKeepAlive, so the same callback can be fired repeatedly.
 */
package com.valvotia.creativehealthsdkwx.utils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

public class CallbackUtil {

    /**
     * 接口调用结果回调
     *
     * @param code code
     * @param data 回调数据
     * @param callback callback
     */
    public static void onCallback(int code, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", code);
            // When data is null the "data" key is left out entirely rather than set to null, so JS
            // should test for the key's presence.
            if (data != null) {
                result.put("data", data);
            }
            callback.invoke(result);
        }
    }

    /**
     * 接口调用结果回调
     *
     * @param result 结果
     * @param data 回调数据
     * @param callback callback
     */
    public static void onCallback(boolean result, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject response = new JSONObject();
            response.put("result", result);
            if (data != null) {
                response.put("data", data);
            }
            callback.invoke(response);
        }
    }

    public static void onKeepAliveCallback(String type, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", type);
            if (data != null) {
                result.put("data", data);
            }
            callback.invokeAndKeepAlive(result);
        }
    }

}
