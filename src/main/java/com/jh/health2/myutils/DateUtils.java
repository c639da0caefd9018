/*
 * Converts epoch milliseconds to "yyyy-MM-dd HH:mm:ss" text, parses such text back to seconds, and
 * builds a weekday plus morning/afternoon label. All of these use the device's default time zone
 * and locale. Each call creates its own SimpleDateFormat, so no formatter instance is shared
 * between calls.
 */
package com.jh.health2.myutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * 将毫秒数转换为 "yyyy-MM-dd HH:mm:ss" 格式的字符串
     *
     * @param milliseconds 毫秒数
     * @return 格式化后的字符串
     */
    public static String getYYYYMMDDSS(Long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(date);
    }
    /**
     * 将 "yyyy-MM-dd HH:mm:ss" 格式的字符串转换为对应的秒数
     *
     * @param dateString "yyyy-MM-dd HH:mm:ss" 格式的字符串
     * @return 对应的秒数
     */
    public static long parseToSeconds(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = dateFormat.parse(dateString);
        // The parsed time carries no milliseconds, so the division is exact. In UTC, "1970-01-01
        // 00:00:05" gives 5000 ms and then 5.
        return date.getTime() / 1000;
    }

    /**
     * 获取格式化的星期和上午/下午
     *
     * @return 格式化后的字符串，如 "周四上午"
     */
    public static String getDayPeriod() {
        Calendar calendar = Calendar.getInstance();
        String dayOfWeek;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                dayOfWeek = "周日";
                break;
            case Calendar.MONDAY:
                dayOfWeek = "周一";
                break;
            case Calendar.TUESDAY:
                dayOfWeek = "周二";
                break;
            case Calendar.WEDNESDAY:
                dayOfWeek = "周三";
                break;
            case Calendar.THURSDAY:
                dayOfWeek = "周四";
                break;
            case Calendar.FRIDAY:
                dayOfWeek = "周五";
                break;
            case Calendar.SATURDAY:
                dayOfWeek = "周六";
                break;
            // DAY_OF_WEEK only returns the seven constants above, so this branch yields "" only in
            // theory.
            default:
                dayOfWeek = "";
                break;
        }

        String am_pm;
        // Hours 0 to 11 count as morning, and 12:00 switches to afternoon. Thursday at 12:30 gives
        // "周四下午".
        if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
            am_pm = "上午";
        } else {
            am_pm = "下午";
        }

        return dayOfWeek + am_pm;
    }
    /**
     * Prints the label for the current time.
     */
    public static void main(String[] args) {
        String ss = getDayPeriod();
        System.out.println(ss);
    }
}
