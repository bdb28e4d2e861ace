/*
 * Formats post timestamps given in seconds since the epoch into display strings. Each call builds
 * its own SimpleDateFormat in the device's default time zone.
 */
package com.alsania.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    /**
     * 将时间戳转化成如12-03 17:29的形式.
     * **/
    public static String formatMonthDayTime(long postTime){
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        // Seconds are scaled to milliseconds before building the Date.
        Date date = new Date(postTime * 1000);
        return format.format(date);
    }

    /**
     * 将时间戳转换成如2013-12-21的格式.
     * **/
    public static String formatDate(long postTime){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(postTime * 1000);
        return format.format(date);
    }
}
