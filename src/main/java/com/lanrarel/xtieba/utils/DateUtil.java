/*
 * Formats times for display: a 14-digit stamp running from year to second for log file names, and
 * a relative or date form for server times.
 */
package com.lanrarel.xtieba.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    //日志文件名用的时间戳
    public static String getTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * time is in Unix seconds, as the server sends it: "刚刚", "N分钟前", "HH:mm" today,
     * "MM-dd" this year, "yyyy-MM-dd" before.
     */
    public static String getDisplayTime(long time) {
        long millis = time * 1000;
        long gap = System.currentTimeMillis() - millis;
        // A time in the future gives a negative gap and also shows "刚刚".
        if (gap < 60 * 1000) return "刚刚";
        // Integer division floors the minutes: a gap of 150000 ms shows "2分钟前".
        if (gap < 60 * 60 * 1000) return gap / 60000 + "分钟前";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern;
        // The year is checked first, because the same day of year recurs every year.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) pattern = "yyyy-MM-dd";
        else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) pattern = "MM-dd";
        else pattern = "HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(then.getTime());
    }
}
