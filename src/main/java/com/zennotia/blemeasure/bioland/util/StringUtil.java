/*
 * Truncates toward zero to one decimal, so -36.92 gives "-36.9"; valueOf starts from the double's
 * shortest decimal text.
 */
package com.zennotia.blemeasure.bioland.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {

    /**
     * 保留一位小数，多余位数直接舍去，例如 36.92 得 "36.9"
     */
    public static String formatTo1ROUNDDOWN(double value) {
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.DOWN).toPlainString();
    }
}
