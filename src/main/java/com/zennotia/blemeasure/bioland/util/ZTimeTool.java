/*
 * Formats the current time in the default time zone, with a new SimpleDateFormat on each call, as
 * that class is not thread-safe.
 */
package com.zennotia.blemeasure.bioland.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class ZTimeTool {

    /**
     * 按 pattern 格式化手机当前时间
     */
    public static String getCurrentDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
}
