/*
 * Wraps a result or event into a JSON object and delivers it to a Weex script callback, doing
 * nothing when no callback is given. Every helper adds "data" only when it is non-null, so script
 * sees no data key rather than a null one. onCallback uses a single invoke for one-off replies,
 * while the keep-alive variants leave the callback usable for later events.
 */
package com.zennotia.dortano;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

public class CallbackUtil {

    public static void onCallback(int code, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("code", code);
            if (data != null) {
                object.put("data", data);
            }
            callback.invoke(object);
        }
    }

    public static void onCallback(String type, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("type", type);
            if (data != null) {
                object.put("data", data);
            }
            callback.invoke(object);
        }
    }

    public static void onKeepAliveCallback(String type, Object data, JSCallback callback) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            object.put("type", type);
            if (data != null) {
                object.put("data", data);
            }
            callback.invokeAndKeepAlive(object);
        }
    }

    /**
     * A null or empty list sends nothing, and each callback in the list gets the same data object.
     */
    public static void onKeepAliveCallbacks(String type, Object data, List<JSCallback> callbacks) {
        if (callbacks != null && callbacks.size() > 0) {
            for (JSCallback callback : callbacks) {
                onKeepAliveCallback(type, data, callback);
            }
        }
    }

}
