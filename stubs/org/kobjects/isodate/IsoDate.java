// Stand-in for the kobjects library (written for this app, not the library's code); the class comment says what it does.
package org.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for kobjects' IsoDate: ISO 8601 text for xsd:date (DATE, "2024-03-01"), xsd:time
 * (TIME, "13:45:30") and xsd:dateTime (DATE_TIME, "2024-03-01T13:45:30.000Z"). Dates are written
 * in UTC; a DATE_TIME read honours a trailing "Z" or "+hh:mm"/"-hh:mm" and is UTC without one.
 * A DATE is midnight UTC of that day, a TIME that time of 1970-01-01 UTC.
 */
public class IsoDate {

	public static final int DATE = 1;
	public static final int TIME = 2;
	public static final int DATE_TIME = 3;

	public static Date stringToDate(String text, int type) {
		text = text.trim();
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		int pos = 0;
		if (type != TIME) {
			c.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5, 7)) - 1, Integer.parseInt(text.substring(8, 10)));
			pos = type == DATE_TIME ? 11 : 10;
		}
		if (type != DATE) {
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(pos, pos + 2)));
			c.set(Calendar.MINUTE, Integer.parseInt(text.substring(pos + 3, pos + 5)));
			c.set(Calendar.SECOND, Integer.parseInt(text.substring(pos + 6, pos + 8)));
			pos += 8;
			if (pos < text.length() && text.charAt(pos) == '.') {
				int end = pos + 1;
				while (end < text.length() && Character.isDigit(text.charAt(end)))
					end++;
				c.set(Calendar.MILLISECOND, Math.round(Float.parseFloat("0" + text.substring(pos, end)) * 1000));
				pos = end;
			}
		}
		long time = c.getTimeInMillis();
		if (type == DATE_TIME && pos < text.length() && text.charAt(pos) != 'Z') {
			int sign = text.charAt(pos) == '-' ? -1 : 1;
			int hours = Integer.parseInt(text.substring(pos + 1, pos + 3));
			int minutes = Integer.parseInt(text.substring(pos + 4, pos + 6));
			time -= sign * (hours * 3600000L + minutes * 60000L);
		}
		return new Date(time);
	}

	public static String dateToString(Date date, int type) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(date);
		StringBuffer sb = new StringBuffer();
		if (type != TIME) {
			sb.append(pad(c.get(Calendar.YEAR), 4)).append('-').append(pad(c.get(Calendar.MONTH) + 1, 2)).append('-')
					.append(pad(c.get(Calendar.DAY_OF_MONTH), 2));
			if (type == DATE_TIME)
				sb.append('T');
		}
		if (type != DATE) {
			sb.append(pad(c.get(Calendar.HOUR_OF_DAY), 2)).append(':').append(pad(c.get(Calendar.MINUTE), 2)).append(':')
					.append(pad(c.get(Calendar.SECOND), 2));
			if (type == DATE_TIME)
				sb.append('.').append(pad(c.get(Calendar.MILLISECOND), 3)).append('Z');
		}
		return sb.toString();
	}

	private static String pad(int value, int length) {
		String s = String.valueOf(value);
		while (s.length() < length)
			s = "0" + s;
		return s;
	}
}
