/*
 * Stand-in for the Weex JS callback of the uni-app runtime (not served); the host implements it.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
