// Replacement of the maker's utility library (not served): ISO 8601 dates, URL encoding, date picker reading.
package com.lordavex.android.util;

import android.widget.DatePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities relative to strings.
 */
public class StringUtil {
    /**
     * ISO 8601 date: date, optional time with optional seconds and fraction, optional zone.
     */
    private static final Pattern ISO_DATE = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    /**
     * Format a date as ISO 8601 in UTC, e.g. "2017-03-21T08:15:00.000Z".
     *
     * @param date Date
     * @return ISO 8601 date
     */
    public static String toIsoDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Format a timestamp as ISO 8601 in UTC.
     *
     * @param timestamp Milliseconds since the epoch
     * @return ISO 8601 date
     */
    public static String toIsoDate(long timestamp) {
        return toIsoDate(new Date(timestamp));
    }

    /**
     * Parse an ISO 8601 date. Without a zone, the time is local.
     *
     * @param isoDate ISO 8601 date
     * @return Date, or null if the string is not an ISO 8601 date
     */
    public static Date parseIsoDate(String isoDate) {
        if (isoDate == null) {
            return null;
        }
        Matcher matcher = ISO_DATE.matcher(isoDate.trim());
        if (!matcher.matches()) {
            return null;
        }

        String zone = matcher.group(8);
        TimeZone timeZone;
        if (zone == null) {
            timeZone = TimeZone.getDefault();
        } else if (zone.equals("Z")) {
            timeZone = TimeZone.getTimeZone("UTC");
        } else {
            timeZone = TimeZone.getTimeZone("GMT" + zone);
        }

        Calendar calendar = Calendar.getInstance(timeZone, Locale.US);
        calendar.clear();
        calendar.set(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)) - 1,
                Integer.parseInt(matcher.group(3)), toInt(matcher.group(4)), toInt(matcher.group(5)), toInt(matcher.group(6)));
        String fraction = matcher.group(7);
        if (fraction != null) {
            // Fraction of a second, to the millisecond
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        }
        return calendar.getTime();
    }

    /**
     * Encode a string to be used in an URL query.
     *
     * @param value Value
     * @return URL-encoded value
     */
    public static String encodeURL(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /**
     * Return the date chosen in a date picker, at midnight local time.
     *
     * @param datePicker Date picker
     * @return Chosen date
     */
    public static Date getDateFromDatePicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    private static int toInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
