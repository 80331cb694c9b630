package no.ixsalio.osl.utilities;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import no.ixsalio.osl.OslApplication;
import no.ixsalio.osl.R;

public class DatesHelper {
	/**
	 * UTC and OSLO are compile-time constants, so they are inlined here even though they are
	 * declared below.
	 */
	public static final TimeZone UTC_TZ = TimeZone.getTimeZone(DatesHelper.UTC);
	public static final TimeZone OSLO_TZ = TimeZone.getTimeZone(DatesHelper.OSLO);

	public static final String UTC = "UTC";
	public static final String OSLO = "Europe/Oslo";

	public static Calendar newUtcCalendar() {
		return Calendar.getInstance(UTC_TZ);
	}

	public static Calendar newOsloCalendar() {
		return Calendar.getInstance(OSLO_TZ);
	}

	/**
	 * Remove the time components from a date
	 *
	 * @return Time in ms
	 */
	public static long dropTime(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

	/**
	 * Formats a date in String with the given flags and given timezone
	 *
	 * @param timeInMs the time in milliseconds
	 * @param flags    to apply as per DateUtils.formatDateRange
	 * @param timezone the timezone to use (null for default timezone)
	 * @return The date as string with given format
	 */
	public static String format(long timeInMs, int flags, String timezone) {
		Formatter f = new Formatter(new StringBuilder(50), Locale.getDefault());
		// Equal start and end make formatDateRange format a single instant; a null timezone uses
		// the default zone.
		return DateUtils.formatDateRange(OslApplication.getAppContext(), f, timeInMs, timeInMs, flags, timezone).toString();
	}

	/**
	 * Packs as year * 1000 + day of year; day of year is at most 366, so day 45 fills the last
	 * three digits as 045 and packed days compare as integers.
	 */
	public static int packDay(Calendar date) {
		return date.get(Calendar.YEAR) * 1000 + date.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Mutates the given calendar and returns midnight of the unpacked day in its time zone.
	 */
	public static long unpackDay(Calendar date, int packedDay) {
		date.set(Calendar.YEAR, packedDay / 1000);
		date.set(Calendar.DAY_OF_YEAR, packedDay % 1000);
		return DatesHelper.dropTime(date);

	}

	/**
	 * Returns -1 unless pdate is yesterday, today or tomorrow; the calendar is overwritten with
	 * the current time.
	 */
	public static int getRelativeDayId(Calendar calendar, int pdate) {
		int result = -1;
		if (checkDay(calendar, pdate, -1))
			result = R.string.yesterday;
		else if (checkDay(calendar, pdate, 0))
			result = R.string.today;
		else if (checkDay(calendar, pdate, 1))
			result = R.string.tomorrow;

		return result;
	}

	private static boolean checkDay(Calendar calendar, int pdate, int offset) {
		calendar.setTimeInMillis(System.currentTimeMillis());
		// add carries into the year, so on the last day of a year an offset of 1 gives the next
		// year's day 1.
		calendar.add(Calendar.DAY_OF_YEAR, offset);

		return (pdate == packDay(calendar));
	}
}
