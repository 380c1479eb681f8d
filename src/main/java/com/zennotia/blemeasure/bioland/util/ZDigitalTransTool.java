/*
 * Maps each byte to the char with its unsigned value, 0 to 255, so the result matches ISO-8859-1
 * decoding, one character per byte.
 */
package com.zennotia.blemeasure.bioland.util;

/**
 * 数字转换工具
 */
public class ZDigitalTransTool {

    /**
     * 每个字节按其字符码转为一个字符
     */
    public static String bytetoString(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        for (byte b : bytes) {
            result.append((char) (b & 0xff));
        }
        return result.toString();
    }
}
