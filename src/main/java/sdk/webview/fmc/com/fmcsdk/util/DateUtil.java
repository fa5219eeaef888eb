package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static long dateToStamp(String date) {// 将年月日转换为时间戳
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date d;
        try {
            d = sdf.parse(date);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    public static long dateToStamptime(String date) {
        SimpleDateFormat sdf;
        if (date.contains(".")) {
            sdf = new SimpleDateFormat("yyyyMMdd");
            date = date.substring(0, 8);
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        Date d;
        try {
            d = sdf.parse(date);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /**
     * 取系统时间
     */
    public static Date getServerDate(Context context) {
        if (context == null) {
            Date dNow = new Date();
            return dNow;
        }
        Date dNew = new Date(System.currentTimeMillis());
        return dNew;
    }

    /**
     * 取系统时间
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String sDT = sdf.format(new Date(System.currentTimeMillis()));
        return sDT;
    }
}
