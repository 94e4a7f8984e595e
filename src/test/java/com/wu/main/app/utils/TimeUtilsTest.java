/*
 * Checks TimeUtils' formatting under Robolectric, where the application Context supplies the
 * string resources the elapsed-time texts are built from. getTime gets one instant as seconds,
 * milliseconds and microseconds and must give the same text each time. getCommonFormatTime is
 * given both instants, so no clock is read. The duration formatters take fixed millisecond or
 * second counts.
 */
package com.wu.main.app.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.wu.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void timestampsOfTenThirteenAndSixteenDigitsShowTheSameDate() {
        String seconds = TimeUtils.getTime(context, "1500000000", TimeUtils.TIMETYPE.yyyy_MM_dd_HH_mm_ss);
        // Only the length is fixed, 19 characters for the full date-and-time pattern, because the
        // text depends on the default time zone; the other digit counts are compared with this
        // result.
        assertEquals(19, seconds.length());
        assertEquals(seconds, TimeUtils.getTime(context, "1500000000000", TimeUtils.TIMETYPE.yyyy_MM_dd_HH_mm_ss));
        assertEquals(seconds, TimeUtils.getTime(context, "1500000000000000", TimeUtils.TIMETYPE.yyyy_MM_dd_HH_mm_ss));
        // Eleven digits match none of the accepted lengths and give empty text, and so does a
        // non-numeric string.
        assertEquals("", TimeUtils.getTime(context, "15000000000", TimeUtils.TIMETYPE.yyyy_MM_dd));
        assertEquals("", TimeUtils.getTime(context, "abcdefghij", TimeUtils.TIMETYPE.yyyy_MM_dd));
    }

    @Test
    public void elapsedTimeNamesTheLargestUnit() {
        long now = 1500000000000L, minute = 60 * 1000L, day = 24 * 60 * minute;
        assertEquals(context.getString(R.string.time_format_elapsed_just), TimeUtils.getCommonFormatTime(context, now - 9 * minute, now));
        assertEquals(context.getString(R.string.time_format_elapsed_minute, 15), TimeUtils.getCommonFormatTime(context, now - 15 * minute, now));
        // Ninety minutes shows as 1 hour, so partial hours are dropped.
        assertEquals(context.getString(R.string.time_format_elapsed_hour, 1), TimeUtils.getCommonFormatTime(context, now - 90 * minute, now));
        // seconds against milliseconds: both are brought to milliseconds first
        assertEquals(context.getString(R.string.time_format_elapsed_day, 3), TimeUtils.getCommonFormatTime(context, (now - 3 * day) / 1000, now));
        // Past these spans the text switches to a fixed length, five characters at 30 days and
        // seven at 400 days, and only those lengths are checked.
        assertEquals(5, TimeUtils.getCommonFormatTime(context, now - 30 * day, now).length());
        assertEquals(7, TimeUtils.getCommonFormatTime(context, now - 400 * day, now).length());
        // A time 20 s in the future still counts as just now, while 60 s ahead gives empty text.
        assertEquals(context.getString(R.string.time_format_elapsed_just), TimeUtils.getCommonFormatTime(context, now + 20 * 1000, now));
        assertEquals("", TimeUtils.getCommonFormatTime(context, now + 60 * 1000, now));
    }

    @Test
    public void durationsAsClockText() {
        assertEquals("00:00:00", TimeUtils.formatTime(0));
        assertEquals("00:00:59", TimeUtils.formatTime(59000));
        assertEquals("00:02:05", TimeUtils.formatTime(125000));
        assertEquals("01:02:05", TimeUtils.formatTime(3725000));
        // time2Second takes seconds and does not roll over into hours: 3725 s is 62 min 5 s.
        assertEquals("62:05", TimeUtils.time2Second(3725));
        assertEquals("00:00", TimeUtils.time2Second(0));
        // 3725000 ms is 1 h 2 min 5 s, and with zero the hour part is left out.
        assertEquals("01小时02分05秒", TimeUtils.formatWorkShopTime(3725000));
        assertEquals("0分0秒", TimeUtils.formatWorkShopTime(0));
    }
}
