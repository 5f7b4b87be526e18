/*
 * Formats and splits one moment, the time the object was created. Every method reads that one
 * Calendar, so an instance kept for later still gives the old time.
 */
package com.dralaro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** 时间工具, 各 get 方法取的是创建时的当前时间 */
public class CCM_DateTime {
    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
    private final Calendar c = Calendar.getInstance();

    /** 刷新时间的显示文字 */
    public String Datetime() {
        // SimpleDateFormat is not thread-safe; a new one per call is never shared.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(c.getTime());
    }

    /** 当前时间 "yyyy-MM-dd HH:mm:ss" */
    public String Datetime2() {
        return new SimpleDateFormat(FORMAT, Locale.CHINA).format(c.getTime());
    }

    /** "yyyy-MM-dd HH:mm:ss" 转毫秒, 格式不对返回 0 */
    public long StringToLong(String time) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            // Text that does not match the format gives 0.
            return 0;
        }
    }

    public int getYear() {
        return c.get(Calendar.YEAR);
    }

    /** 1 到 12 */
    public int getMonth() {
        // Calendar.MONTH counts January as 0, hence the +1.
        return c.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return c.get(Calendar.MINUTE);
    }
}
