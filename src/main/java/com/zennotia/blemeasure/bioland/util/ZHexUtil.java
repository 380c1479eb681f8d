/*
 * Converts between bytes and hex text, writing two lowercase characters per byte when encoding.
 */
package com.zennotia.blemeasure.bioland.util;

/**
 * 字节数组与十六进制字符串互转
 */
public class ZHexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * 每个字节编码为两位小写十六进制字符
     */
    public static String encodeHexStr(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops the sign bits, so (byte) 0xF3 gives 'f' then '3'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * 大小写均可，每两位十六进制字符解析为一个字节
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // length/2 rounds down, so an odd last character is ignored; a non-hex pair throws
            // NumberFormatException.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
