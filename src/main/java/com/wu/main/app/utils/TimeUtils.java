/*
 * Turns timestamps and durations into display text. Timestamps may come as 10-digit seconds,
 * 13-digit milliseconds or 16-digit microseconds, and getTime, getCommonFormatTime and askLeftTime
 * guess the unit from the digit count before working in milliseconds. The current time is the
 * device's monotonic clock plus a stored server offset, so relative labels follow server time
 * rather than the device clock. Date patterns come from string resources through TIMETYPE, while
 * the duration formatters build hour, minute and second text directly.
 */
package com.wu.main.app.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * These durations are in seconds, unlike the millisecond values most methods here use.
     */
    public static final int constant_a_minute = 1 * 60;
    public static final int constant_a_quarter = 60 * 15;
    public static final int constant_one_hour = 60 * 60;
    public static final int constant_one_day = 24 * 60 * 60;

    /**
     * Each constant holds the string resource whose text is the SimpleDateFormat pattern getTime
     * uses; the pattern is read on each call, so it follows the current resource configuration.
     */
    public enum TIMETYPE {

        ss(R.string.time_format_second),
        mm(R.string.time_format_minute),
        HH(R.string.time_format_hour_24),
        hh(R.string.time_format_hour_12),
        dd(R.string.time_format_day),
        MM(R.string.time_format_month),
        yyyy(R.string.time_format_year),

        yyyy_MM(R.string.time_format_year_month),
        MM_dd(R.string.time_format_month_day),
        HH_mm(R.string.time_format_hour_24_minute),
        mm_ss(R.string.time_format_minute_second),
        yyyy_MM_dd(R.string.time_format_year_month_day),
        HH_mm_ss(R.string.time_format_hour_24_minute_second),
        yyyy_MM_dd_HH_mm_ss(R.string.time_format_year_month_day_24_detail),
        yyyy_MM_dd_HH_mm(R.string.time_format_year_month_day_24_short),
        slashes_yyyy_MM_dd_HH_mm(R.string.time_format_year_month_day_24_short_slashes),
        d_yyyy_MM_dd_HH_mm(R.string.time_format_year_month_day_24_short_d),
        slashes_MM_dd_HH_mm(R.string.time_format_month_day_24_short_slashes),
        slashes_yyyy_MM_dd(R.string.time_format_year_month_day_slashes),
        slashes_MM_dd(R.string.time_format_month_day_slashes),
        pyyyy_MM_dd(R.string.time_format_year_month_day_point),

        tMM_dd(R.string.time_format_month_day_cn),
        td(R.string.time_format_day_cn),
        tM(R.string.time_format_month_cn),
        tMM_dd_hh_mm(R.string.time_format_year_month_day_24_short_cn),
        tyyyy_MM_dd_HH_mm_ss(R.string.time_format_year_month_day_24_detail_cn),
        tyyyy_MM_dd(R.string.time_format_year_month_day_cn),
        tHH_mm_ss(R.string.time_format_hours_24_minute_second);

        private int mTemplateStringResId = 0;

        private TIMETYPE(int templateStringResId) {
            mTemplateStringResId = templateStringResId;
        }

        public int getTemplateStringResId() {
            return mTemplateStringResId;
        }

        public String getTemplateString(Context context) {
            return context.getString(mTemplateStringResId);
        }
    }

    /**
     * Estimates server time in epoch milliseconds. elapsedRealtime does not jump when the user
     * changes the clock, so adding an offset like the one getServerDifference computes gives
     * server time: an offset of 1,699,999,995,000 at elapsed 65,000 gives 1,700,000,060,000.
     */
    public static long getCurrentTimeMilli() {
        return SystemClock.elapsedRealtime() + AppUtils.getServerTimeDiff();
    }

    /**
     * serverTime is in seconds and the result is the millisecond offset to add to elapsedRealtime:
     * server 1,700,000,000 s at elapsed 5,000 ms gives 1,699,999,995,000.
     */
    public static long getServerDifference(long serverTime) {
        return serverTime * 1000 - SystemClock.elapsedRealtime();
    }

    public static String getTime(Context context, String time, TIMETYPE template) {
        String returnValue = "";

        // Only 10-, 13- or 16-character strings are read; any other length returns an empty
        // string.
        if (!TextUtils.isEmpty(time) && (time.length() == 10 || time.length() == 13 || time.length() == 16)) {

            boolean isUnixTimestamp;
            if (time.length() == 10) {
                isUnixTimestamp = true;
            } else {
                isUnixTimestamp = false;
            }

            // Non-numeric text leaves timestamp at 0, and the positive check below turns that, or
            // a negative value, into an empty result.
            long timestamp = 0;
            try {
                timestamp = Long.parseLong(time);
            } catch (NumberFormatException e) {

            }

            if (timestamp > 0) {

                Date date;
                if (isUnixTimestamp) {
                    date = new Date(timestamp * 1000);
                } else {
                    // Sixteen digits are taken as microseconds, so 1700000000123456 becomes
                    // 1700000000123 ms.
                    if (time.length() == 16) {
                        timestamp = timestamp / 1000;
                    }
                    date = new Date(timestamp);
                }

                // A new formatter is built on each call, so no SimpleDateFormat instance is shared
                // between threads.
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(template.getTemplateString(context), Locale.getDefault());
                returnValue = mSimpleDateFormat.format(date);
            }
        }
        return returnValue;
    }

    /**
     * Uses the application context. The long is checked by its digit count as a string, so values
     * that do not have 10, 13 or 16 digits give an empty string.
     */
    public static String getTime(long time, TIMETYPE template) {
        return getTime(BaseApplication.appContext, String.valueOf(time), template);
    }

    public static String getCommonFormatTime(Context context, long createTime) {
        return getCommonFormatTime(context, createTime, getCurrentTimeMilli());
    }

    /**
     * Normalises both times to milliseconds by digit count (16 digits divided by 1000, 10 digits
     * multiplied by 1000), then the gap between them picks the coarsest matching bucket.
     */
    public static String getCommonFormatTime(Context context, long createTime, long serverTime) {
        String returnVale = "";

        String strTimeLengthCheck = String.valueOf(createTime);
        long create = createTime;
        if (strTimeLengthCheck.length() == 16) {
            create = createTime / 1000;
        }
        if (strTimeLengthCheck.length() == 10) {
            create = createTime * 1000;
        }

        strTimeLengthCheck = String.valueOf(serverTime);
        long server = serverTime;
        if (strTimeLengthCheck.length() == 16) {
            server = serverTime / 1000;
        }
        if (strTimeLengthCheck.length() == 10) {
            server = serverTime * 1000;
        }

        if (create > 0 && create <= server) {
            long dif = (server - create);

            // year divides by 364 days and is tested first, so any gap of 364 days or more shows
            // the creation year and month.
            int year = (int) (dif / (364 * 24 * 60 * 60 * 1000l));
            int day = (int) (dif / (24 * 60 * 60 * 1000l));
            int hour = (int) (dif / (60 * 60 * 1000l));
            int minute = (int) (dif / (60 * 1000l));

            if (year > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM");
                returnVale = dateFormat.format(new Date(create));
            } else if ((7 <= day) && (day < 365)) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd");
                returnVale = dateFormat.format(new Date(create));
            } else if ((1 <= day) && (day < 7)) {
                returnVale = context.getString(R.string.time_format_elapsed_day, day);
            } else if ((1 <= hour) && (hour < 24)) {
                returnVale = context.getString(R.string.time_format_elapsed_hour, hour);
            } else if ((10 <= minute) && (minute < 60)) {
                returnVale = context.getString(R.string.time_format_elapsed_minute, minute);
            } else if (minute < 10) {
                returnVale = context.getString(R.string.time_format_elapsed_just);
            }
        } else if (create > server && create <= server + 30 * 1000) {
            returnVale = context.getString(R.string.time_format_elapsed_just);
        }

        return returnVale;
    }

    /**
     * time is a duration in milliseconds, printed as hours, minutes and seconds below 60 hours,
     * with hours up to 59; for example, 3,725,000 ms is 3725 s and gives 01:02:05.
     */
    public static String formatTime(long time) {
        long tempTime = time / 1000;

        if (tempTime <= 0) {
            return "00:00:00";
        } else if (tempTime < 60) {
            return String.format(Locale.ENGLISH, "00:00:%02d", tempTime);
        } else if (tempTime < 60 * 60) {
            return String.format(Locale.ENGLISH, "00:%02d:", tempTime / 60)
                    + String.format(Locale.ENGLISH, "%02d", tempTime % 60);
        } else if (tempTime < 60 * 60 * 60) {
            return String.format(Locale.ENGLISH, "%02d:", tempTime / (60 * 60))
                    + String.format(Locale.ENGLISH, "%02d:", tempTime % (60 * 60) / 60)
                    + String.format(Locale.ENGLISH, "%02d", tempTime % 60);
        }
        // From 60 hours on, the value is treated as a timestamp. getTime reads it by digit count,
        // so 10 digits count as seconds, 13 as milliseconds, and other lengths give an empty
        // string.
        return getTime(time, TIMETYPE.yyyy_MM_dd_HH_mm_ss);
    }

    /**
     * 格式化毫秒为工场时长的形式 单位：s
     */
    public static String formatWorkShopTime(long time) {
        // Uses the same buckets as formatTime with hour, minute and second units, so 90,500 ms
        // becomes 90 s and prints 00小时01分30秒.
        long tempTime = time / 1000;
        String format = "%1$02d小时%2$02d分%3$02d秒";

        if (tempTime <= 0) {
            return "0分0秒";
        } else if (tempTime < 60) {
            return String.format(Locale.getDefault(), format, 0, 0, tempTime);

        } else if (tempTime < 60 * 60) {
            return String.format(Locale.getDefault(), format, 0, tempTime / 60, tempTime % 60);

        } else if (tempTime < 60 * 60 * 60) {
            return String.format(Locale.getDefault(), format, tempTime / (60 * 60),
                    (tempTime % (60 * 60)) / 60, tempTime % 60);

        } else {
            // Sixty hours or more is capped at 23, 59, 59 rather than showing the real count.
            return String.format(Locale.getDefault(), format, 23, 59, 59);
        }
    }

    /**
     * Turns seconds into MM:SS with no cap on minutes: 125 gives 02:05, and 6005 gives 100:05.
     */
    public static String time2Second(int totalSecs) {
        if (totalSecs <= 0) {
            return "00:00";
        }
        int minute = totalSecs / 60;
        int second = totalSecs % 60;

        final StringBuilder timeStr = new StringBuilder();
        if (minute < 10) {
            timeStr.append("0");
        }
        timeStr.append(minute).append(":");
        if (second < 10) {
            timeStr.append("0");
        }
        timeStr.append(second);
        return timeStr.toString();
    }

    /**
     * Time left of the 48-hour window starting at the given creation time.
     */
    public static String askLeftTime(long createTimemills) {
        // Uses server-based time, so the countdown does not depend on the device clock setting.
        long currentTimeMilli = getCurrentTimeMilli();

        String strTimeLengthCheck = String.valueOf(createTimemills);
        long create = createTimemills;
        // Like getCommonFormatTime, the digit count picks the unit, and the value is brought to
        // milliseconds.
        if (strTimeLengthCheck.length() == 16) {
            create = createTimemills / 1000;
        } else if (strTimeLengthCheck.length() == 10) {
            create = createTimemills * 1000;
        }

        // Milliseconds left in the 48-hour window; a creation 47.5 hours ago leaves 1,800,000 ms,
        // which prints as 30 minutes.
        long timeout = 2 * 24 * 60 * 60 * 1000L - (currentTimeMilli - create);

        String text;
        // Hours and minutes are truncated. Anything under a minute, including an expired window
        // with a negative remainder, shows 1分钟.
        if (timeout >= 60 * 60 * 1000) {
            text = String.format("%d%s", (timeout / (60 * 60 * 1000)), "小时");
        } else if (timeout >= 60 * 1000) {
            text = String.format("%d%s", (timeout / (60 * 1000)), "分钟");
        } else {
            text = "1分钟";
        }

        return text;
    }

}
