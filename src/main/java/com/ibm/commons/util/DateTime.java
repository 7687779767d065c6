package com.ibm.commons.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time formats: the patterns of a locale and formatting and parsing with a pattern.
 * A format may be a pattern or one of "&lt;date&gt;", "&lt;time&gt;" and "&lt;date and time&gt;"
 * (the locale's short forms).
 */
public class DateTime {

    public static String getFormatString(String format) {
        return getFormatString(format, Locale.getDefault());
    }

    public static String getFormatString(String format, Locale locale) {
        // The zone has no effect on the pattern returned.
        return getFormatString(format, locale, TimeZone.getDefault());
    }

    public static String getFormatString(String format, Locale locale, TimeZone tz) {
        DateFormat f;
        if ("<date>".equals(format)) {
            f = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        } else if ("<time>".equals(format)) {
            f = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        } else if ("<date and time>".equals(format)) {
            f = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        } else {
            // Anything else is taken to be a pattern already.
            return format;
        }
        return f instanceof SimpleDateFormat ? ((SimpleDateFormat) f).toPattern() : format;
    }

    public static String formatDateTime(Date date) {
        return formatDateTime(date, "<date and time>");
    }

    public static String formatDateTime(Date date, String format) {
        // Formats with the default locale and time zone.
        return new SimpleDateFormat(getFormatString(format)).format(date);
    }

    /** Without a format there is no pattern to parse with: the value is refused as unparseable. */
    public static Date parseDate(String value, String format, TimeZone tz, Locale locale) throws ParseException {
        if (format == null) {
            // Error offset 0: nothing of the value was parsed.
            throw new ParseException(value, 0);
        }
        Locale l = locale != null ? locale : Locale.getDefault();
        // The locale both picks the short pattern and reads month and day names.
        SimpleDateFormat f = new SimpleDateFormat(getFormatString(format, l), l);
        if (tz != null) {
            f.setTimeZone(tz);
        }
        // Strict: out-of-range fields, such as a 13th month, are refused instead of rolled over.
        f.setLenient(false);
        // Text after a complete date is ignored.
        return f.parse(value);
    }
}
