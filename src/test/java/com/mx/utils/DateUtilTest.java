/*
 * Checks the bands DateUtil.formatDate uses: minutes under an hour, whole hours, "Yesterday" from
 * yesterday's local midnight, and a short month/day/year date for anything older.
 */
package com.mx.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
    @Test
    public void datesReadAsMinutesHoursYesterdayOrTheDate() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        assertEquals("0 minutes ago", DateUtil.formatDate(context, now));
        // 59 minutes plus 1 ms still reads 59, so minutes are truncated rather than rounded.
        assertEquals("59 minutes ago", DateUtil.formatDate(context, now - 59 * 60 * 1000L - 1));
        assertEquals("3 hours ago", DateUtil.formatDate(context, now - 3 * 3600 * 1000L - 1));

        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Local midnight at the start of yesterday, the earliest instant that should still read
        // "Yesterday".
        day.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals("Yesterday", DateUtil.formatDate(context, day.getTimeInMillis()));
        day.add(Calendar.DAY_OF_MONTH, -2);
        day.set(Calendar.YEAR, 2020);
        day.set(Calendar.MONTH, Calendar.MARCH);
        day.set(Calendar.DAY_OF_MONTH, 9);
        // The month comes first, without leading zeros, and the year has two digits.
        assertEquals("3/9/20", DateUtil.formatDate(context, day.getTimeInMillis()));
    }
}
