/*
 * Stand-in for the Weex runtime's checked exception (uni-app runtime, not served).
 */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
