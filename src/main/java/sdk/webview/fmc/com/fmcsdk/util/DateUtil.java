/*
 * Turns date strings into epoch milliseconds with SimpleDateFormat in the default time zone, and
 * gives the current time instead when parsing fails. It also formats today's date as text.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    /**
     * Expects 14 digits in year-month-day-hour-minute-second order. A parse failure returns the
     * current time rather than an error.
     */
    public static long dateToStamp(String date) {// 将年月日转换为时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    public static long dateToStamptime(String date) {
        SimpleDateFormat sdf;
        // A string containing a dot keeps only its first 8 characters, parsed as compact
        // year-month-day. Any other string is parsed with dashes. A dotted string shorter than 8
        // characters makes substring throw.
        if (date.contains(".")) {
            sdf = new SimpleDateFormat("yyyyMMdd");
            date = date.substring(0, 8);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        try {
            return sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /**
     * 取系统时间
     */
    public static Date getServerDate(Context context) {
        // Both branches give the current device time; the context is only checked for null.
        if (context == null) {
            return new Date();
        }
        return new Date(System.currentTimeMillis());
    }

    /**
     * 取系统时间
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
