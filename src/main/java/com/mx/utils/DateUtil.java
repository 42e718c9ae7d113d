/*
 * Relative date text from a millisecond timestamp.
 */
package com.mx.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.mx.talrolor.mxrss.R;

import java.util.Calendar;

public class DateUtil {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * Minutes ago within the hour, hours ago within the day, yesterday for the calendar day before
	 * today, else the date itself.
	 */
	public static String formatDate(Context context, long time) {
		long now = System.currentTimeMillis();
		long ago = now - time;
		// Future times fail ago >= 0 here and below and fall through to the plain date. Counts
		// whole minutes: 59.9 minutes ago gives 59.
		if (ago >= 0 && ago < HOUR)
			return context.getString(R.string.minute_ago, ago / MINUTE);
		// E.g. 90 minutes ago gives 1, because the division truncates.
		if (ago >= 0 && ago < 24 * HOUR)
			return context.getString(R.string.hour_ago, ago / HOUR);
		Calendar yesterday = Calendar.getInstance();
		yesterday.setTimeInMillis(now);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);
		yesterday.set(Calendar.MILLISECOND, 0);
		// Midnight at the start of yesterday. Times within the last 24 hours are already handled,
		// so at 10:00, 08:00 the day before (26 h ago) is yesterday, while 12:00 the day before is
		// 22 hours ago.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (time >= yesterday.getTimeInMillis() && ago >= 0)
			return context.getString(R.string.wg_rss_date_yesterday);
		return DateFormat.getDateFormat(context).format(time);
	}
}
