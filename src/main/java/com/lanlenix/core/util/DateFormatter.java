package com.lanlenix.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers: display formatting, day arithmetic and time-based unique names.
 */
public final class DateFormatter {

	/**
	 * Pattern of format(Date) and formatNow().
	 */
	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * The last value handed out by timestamp(); later calls always give a larger one.
	 */
	private static long lastStamp = 0;

	private DateFormatter() {
	}

	/**
	 * Formats date as "yyyy-MM-dd HH:mm:ss" in the default time zone.
	 */
	public static String format(Date date) {
		// SimpleDateFormat keeps state while formatting, so one instance per call avoids sharing
		// it between threads.
		return new SimpleDateFormat(PATTERN).format(date);
	}

	/**
	 * Escapes text (a log line) for an HTML page: &amp;, &lt;, &gt; and &quot;.
	 */
	public static String format(String text) {
		// Sized for text with nothing to escape; the buffer grows as entities are added.
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The current time as format(Date) gives it.
	 */
	public static String formatNow() {
		return format(new Date());
	}

	/**
	 * The current time.
	 */
	public static Date now() {
		return new Date();
	}

	/**
	 * The current time.
	 */
	public static Date currentDate() {
		return now();
	}

	/**
	 * A name made of the current time in milliseconds. Each call gives a larger value than the
	 * one before, even within the same millisecond, so it can name new entries.
	 */
	public static synchronized String timestamp() {
		// The method is synchronized so the read and update of lastStamp cannot interleave.
		long now = System.currentTimeMillis();
		// If the clock has not passed the last value (same millisecond, or set back), the last
		// value plus one is used. For example, two calls in millisecond 1000 give 1000 and 1001.
		lastStamp = (now > lastStamp) ? now : lastStamp + 1;
		return Long.toString(lastStamp);
	}

	/**
	 * Same as timestamp().
	 */
	public static String currentTimestamp() {
		return timestamp();
	}

	/**
	 * Same as timestamp().
	 */
	public static String currentStamp() {
		return timestamp();
	}

	/**
	 * A unique id for an installation: timestamp() followed by a random part.
	 */
	public static String newUid() {
		// The mask clears the sign bit so the hex part never starts with '-'. It has 1 to 16
		// digits, so the total length varies.
		return timestamp() + Long.toHexString(new java.security.SecureRandom().nextLong() & Long.MAX_VALUE);
	}

	/**
	 * Returns date moved by days days (negative moves back).
	 */
	public static Date addDays(Date date, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_MONTH carries into month and year, so the 31st of a 31-day month plus one gives
		// the 1st of the next.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * Returns date with the time of day set to hour:minute:second and the milliseconds to 0.
	 */
	public static Date setTime(Date date, int hour, int minute, int second) {
		// Uses the default time zone, so the hour is clock time there.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
