/*
 * Formats the current time, or date fields supplied by a device, as text in fixed patterns.
 */
package com.dortano.multicriteriasdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerHelper {

    /**
     * 当前时间，到分钟：yyyy-MM-dd HH:mm
     */
    public static String getNowSystemTimeToMinute() {
        return dateToString(new Date(), "yyyy-MM-dd HH:mm");
    }

    /**
     * 当前时间，到秒：yyyy-MM-dd HH:mm:ss
     */
    public static String getNowSystemTimeHHMMSS() {
        return dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 设备给出的时间：yyyy-MM-dd HH:mm:ss
     */
    public static String getStartDate(int year, int month, int day, int hour, int minute, int second) {
        // Fields are zero-padded but not range-checked; a value wider than its field prints in
        // full.
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    public static String dateToString(Date date, String pattern) {
        // A new formatter on each call avoids sharing SimpleDateFormat, which keeps mutable state.
        // Locale.US keeps the digits ASCII, and the default time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
