/*
 * Small static helpers: read a media file's duration, push a view below the status bar, and format
 * millisecond durations as clock text. The two getHMS overloads share the same arithmetic, one
 * taking the number as text.
 */
package com.zentafen.yssc.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.File;

public class MyUtil {

    /**
     * 得到媒体文件的时长
     */
    public static int getMediaDuration(Context context, File file) {
        // The duration metadata is a string of milliseconds; parseInt throws NumberFormatException
        // when it is missing or not a number.
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        retr.setDataSource(context, Uri.fromFile(file));
        String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return Integer.parseInt(duration);
    }

    /**
     * 给view的顶部padding加上状态栏的高度
     *
     * @param context
     * @param view    需要增加顶部padding的View
     */
    public static void setTopBarPadding(Context context, View view) {
        int rightPadding = view.getPaddingRight();
        int leftPadding = view.getPaddingLeft();
        int bottomPadding = view.getPaddingBottom();

        // Adds the status bar height to the current top padding and keeps the other sides, so each
        // call adds it again.
        view.setPadding(leftPadding, view.getPaddingTop() + QMUIStatusBarHelper.getStatusbarHeight(context), rightPadding, bottomPadding);

    }

    /**
     * 将一个以毫秒为单位的持续时间转换为小时，分钟和剩余秒的格式。
     *
     * @param duration 持续时间(毫秒)
     * @return 转化后的字符串(h:mm:ss 或 mm:ss)
     */
    public static String getHMS(String duration) {
        // Worked example: "3725000" gives 3725 seconds, so hours 1, minutes 2, seconds 5 and the
        // text "1:02:05"; "65000" gives hours 0 and "01:05".
        long time = Integer.parseInt(duration) / 1000;
        int seconds = (int) (time % 60);
        int minutes = (int) ((time / 60) % 60);
        int hours = (int) (time / 3600);
        StringBuffer sb = new StringBuffer();
        // Hours appear only when nonzero and are not padded, while minutes and seconds are always
        // two digits.
        if (hours > 0) {
            sb.append(hours + ":");
        }
        if (minutes < 10) {
            sb.append("0" + minutes);
        } else if (minutes >= 10) {
            sb.append("" + minutes);
        }
        if (seconds < 10) {
            sb.append(":" + "0" + seconds);
        } else if (seconds >= 10) {
            sb.append(":" + seconds);
        }
        return sb.toString();
    }

    /**
     * 将一个以毫秒为单位的持续时间转换为小时，分钟和剩余秒的格式。
     *
     * @param duration 持续时间(毫秒)
     * @return 转化后的字符串(h:mm:ss 或 mm:ss)
     */
    public static String getHMS(long duration) {
        // Integer division truncates to whole seconds, so 59999 ms formats as "00:59".
        long time = duration / 1000;
        int seconds = (int) (time % 60);
        int minutes = (int) ((time / 60) % 60);
        int hours = (int) (time / 3600);
        StringBuffer sb = new StringBuffer();
        if (hours > 0) {
            sb.append(hours + ":");
        }
        if (minutes < 10) {
            sb.append("0" + minutes);
        } else if (minutes >= 10) {
            sb.append("" + minutes);
        }
        if (seconds < 10) {
            sb.append(":" + "0" + seconds);
        } else if (seconds >= 10) {
            sb.append(":" + seconds);
        }
        return sb.toString();
    }

}
