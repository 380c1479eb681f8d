/*
 * Converts between byte arrays, hex text and strings, and computes an 8-bit additive checksum.
 */
package com.dortano.multicriteriasdk.utils;

import java.nio.charset.Charset;

public class ByteUtil {

    /**
     * "534E06" -> {0x53, 0x4E, 0x06}，大小写均可
     */
    public static byte[] hexToBytes(String hex) {
        // An odd-length string loses its last character, e.g. "534E0" gives two bytes; a pair that
        // is not hex throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * 小写十六进制文本，null返回""
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking keeps negative bytes in 0–255, so 0xFF prints "ff" rather than a
                // sign-extended value.
                builder.append(intToHexString(b & 0xFF));
            }
        }
        return builder.toString();
    }

    /**
     * 一个字节的两位十六进制文本：10 -> "0a"
     */
    public static String intToHexString(int value) {
        // Masking again means only the low byte is printed: 256 gives "00".
        return String.format("%02x", value & 0xFF);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, Charset.forName("UTF-8"));
    }

    public static String bytesToAsciiString(byte[] bytes) {
        return new String(bytes, Charset.forName("US-ASCII"));
    }

    /**
     * 校验和：从offset起length个字节之和的低8位
     */
    public static byte checksum(byte[] bytes, int offset, int length) {
        int sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += bytes[i] & 0xFF;
        }
        // The cast keeps the low 8 bits: 0xFF + 0x02 = 0x101 gives 0x01. Indices past the array
        // end throw ArrayIndexOutOfBoundsException.
        return (byte) sum;
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }
}
