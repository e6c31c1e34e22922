package com.mivorio.dev335074.app502796;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as stored text: one sortable UTC form, so stored dates compare correctly in SQL, plus the
 * forms feeds give (RFC 822 in RSS, ISO 8601 / RFC 3339 in Atom and dc:date).
 */
public final class DateUtils {
	private static final String STORED = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final String[] READ = {
			STORED,
			"EEE, d MMM yyyy HH:mm:ss z",
			"d MMM yyyy HH:mm:ss z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
			"yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd" };

	private DateUtils() {}

	private static SimpleDateFormat format(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	/** The date in the stored, sortable form. */
	static String format(Date date) {
		return format(STORED).format(date);
	}

	public static String now() {
		return format(new Date());
	}

	/** Reads the stored form or a feed's date; null for text in none of these forms. */
	public static Date parseDate(String text) {
		if (text == null) return null;
		for (String pattern : READ) {
			try {
				return format(pattern).parse(text.trim());
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	/** A phrase such as "5 minutes ago" for then, seen from now. */
	public static String formatRelative(Date then, Date now) {
		return android.text.format.DateUtils.getRelativeTimeSpanString(then.getTime(),
				now.getTime(), android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
