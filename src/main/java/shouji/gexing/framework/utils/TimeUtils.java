/*
 * Parses dates and turns a past time into a relative label for lists, switching from elapsed
 * minutes to calendar days once an hour has passed.
 */
package shouji.gexing.framework.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	// 几天前最多显示到这里，更早的按格式显示日期
	private static final int MAX_DAYS_AGO = 7;

	/**
	 * 按格式解析日期，解析不了时返回null
	 */
	public static Date getDateByString(String format, String str) {
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 列表里显示的时间：刚刚、几分钟前、今天几小时前、昨天、几天前，再早按format显示日期
	 */
	public static String getShowTimeString2(Context context, Date date, String format) {
		long now = System.currentTimeMillis();
		long diff = now - date.getTime();
		// A future date gives a negative diff and also shows as just now.
		if (diff < MINUTE) {
			return context.getString(R.string.a_moment_ago);
		}
		if (diff < HOUR) {
			// A diff of 150000 ms shows as 2 minutes.
			return context.getString(R.string.minutes_ago, (int) (diff / MINUTE));
		}
		// Counts calendar days in the default time zone, not 24-hour blocks: 23:30 yesterday, seen
		// at 01:00, is 90 minutes ago yet counts as one day and shows as yesterday.
		int days = daysBetween(date.getTime(), now);
		if (days == 0) {
			return context.getString(R.string.hours_before, (int) (diff / HOUR));
		}
		if (days == 1) {
			return context.getString(R.string.yesterday);
		}
		// Days from 2 to 6 show as days ago; 7 or more fall through to the formatted date.
		if (days < MAX_DAYS_AGO) {
			return context.getString(R.string.days_ago, days);
		}
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/**
	 * 两个时间之间相隔的自然天数
	 */
	private static int daysBetween(long from, long to) {
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(from);
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(to);
		int days = 0;
		while (start.get(Calendar.YEAR) < end.get(Calendar.YEAR)) {
			// Adds the days left in start's year, counting its current day, then moves start to 1
			// January of the next year. Setting the day before adding the year keeps the date
			// valid. From 31 December of a 365-day year to 2 January, the result is 1 + 2 - 1 = 2.
			days += start.getActualMaximum(Calendar.DAY_OF_YEAR) - start.get(Calendar.DAY_OF_YEAR) + 1;
			start.set(Calendar.DAY_OF_YEAR, 1);
			start.add(Calendar.YEAR, 1);
		}
		return days + end.get(Calendar.DAY_OF_YEAR) - start.get(Calendar.DAY_OF_YEAR);
	}
}
