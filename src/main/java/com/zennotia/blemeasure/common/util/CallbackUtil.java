/*
 * Builds a JSON object from a "code" or "type" key plus an optional "data" value and passes it to
 * Weex JS callbacks. Every method does nothing for a null callback and omits "data" when it is
 * null; the keep-alive variants leave the callback usable for more calls, while onCallback uses a
 * plain invoke.
 */
package com.zennotia.blemeasure.common.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.List;

public class CallbackUtil {

    public static void onCallback(int code, Object data, JSCallback mDataCallback) {
        if(mDataCallback != null) {
            JSONObject object = new JSONObject();
            object.put("code", code);

            if(data != null) {
                object.put("data", data);
            }

            mDataCallback.invoke(object);
        }
    }

    public static void onCallback(String type, Object data, JSCallback mDataCallback) {
        if(mDataCallback != null) {
            JSONObject object = new JSONObject();
            object.put("type", type);

            if(data != null) {
                object.put("data", data);
            }

            mDataCallback.invoke(object);
        }
    }

    /**
     * Example: ("onBLEStatus", 5, cb) sends {"type":"onBLEStatus","data":5} and keeps cb alive for
     * later events.
     */
    public static void onKeepAliveCallback(String type, Object data, JSCallback mDataCallback) {
        if(mDataCallback != null) {
            JSONObject object = new JSONObject();
            object.put("type", type);

            if(data != null) {
                object.put("data", data);
            }

            mDataCallback.invokeAndKeepAlive(object);
        }
    }

    /**
     * Sends the same event to each callback in turn; a null or empty list does nothing.
     */
    public static void onKeepAliveCallbacks(String type, Object data, List<JSCallback> mDataCallbacks) {
        if(mDataCallbacks != null && mDataCallbacks.size() > 0) {
            for(JSCallback back : mDataCallbacks) {
                onKeepAliveCallback(type, data, back);
            }
        }
    }
}
