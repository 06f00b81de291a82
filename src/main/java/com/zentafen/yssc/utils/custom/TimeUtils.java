/*
 * Formats timestamps as text: either a full date-time stamp, or a relative label chosen by how far
 * the time lies before now.
 */
package com.zentafen.yssc.utils.custom;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class TimeUtils {

    public static String date2String(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * The time as seen from now: "刚刚" within a minute, "N分钟前" within an hour, "今天 HH:mm",
     * "昨天 HH:mm", else the date.
     */
    public static String getFriendlyTimeSpanByNow(long millis) {
        long now = System.currentTimeMillis();
        // A time in the future gives a negative span, so it falls into the first case and reads as
        // 刚刚.
        long span = now - millis;
        if (span < 60 * 1000L) return "刚刚";
        // Whole minutes are rounded down; for example, a span of 150000 ms divides to 2, giving
        // 2分钟前.
        if (span < 60 * 60 * 1000L) return span / (60 * 1000L) + "分钟前";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        // Midnight today minus one day marks the start of yesterday, so anything older falls
        // through to the plain date.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long yesterday = calendar.getTimeInMillis();
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
        if (millis >= today) return "今天 " + time;
        if (millis >= yesterday) return "昨天 " + time;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
