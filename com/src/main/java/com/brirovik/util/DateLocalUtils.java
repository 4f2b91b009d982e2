/*
 * Formats the current instant as text in four fixed patterns, each with its own public static
 * SimpleDateFormat that every call of its method shares.
 */
package com.brirovik.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateLocalUtils {

    /**
     * Uses the 24-hour clock, so 3 pm prints as 15; JdbcUtils.insertData stores this text as the
     * record time.
     */
    public static SimpleDateFormat DATA_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static String getCurrentTime() {
        String currentTime = DATA_FORMAT.format(new Date());
        return currentTime;
    }

    /**
     * Same as the first pattern plus three millisecond digits after a dot, so 7 ms prints as .007.
     */
    public static SimpleDateFormat DATA_FORMAT1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    public static String getCurrentTime1() {
        String currentTime = DATA_FORMAT1.format(new Date());
        return currentTime;
    }

    public static SimpleDateFormat DATA_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd");
    public static String getCurrentDate() {
        String currentTime = DATA_FORMAT2.format(new Date());
        return currentTime;
    }

    public static SimpleDateFormat DATA_FORMAT3 = new SimpleDateFormat("HH:mm:ss");
    public static String getCurrentTimeHMS() {
        String currentTime = DATA_FORMAT3.format(new Date());
        return currentTime;
    }
}
