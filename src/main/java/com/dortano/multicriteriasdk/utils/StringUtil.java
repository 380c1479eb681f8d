/*
 * String helpers for emptiness checks and lenient float parsing.
 */
package com.dortano.multicriteriasdk.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 无法转换时返回0
     */
    public static float toFloat(String str) {
        try {
            // Null and malformed input both fall to 0, so a result of 0 cannot tell a failure
            // apart from "0".
            return Float.parseFloat(str);
        } catch (Exception e) {
            return 0f;
        }
    }
}
