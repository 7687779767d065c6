package com.ibm.commons.xml.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;

import com.ibm.commons.xml.XMLException;

/**
 * Dates in the XMI (ISO 8601) form: "2009-03-17T14:05:00.000Z", or a date "2009-03-17", or a
 * time "14:05:00".
 */
public class XMIConverter {

    /** The date as XMI text, in UTC. */
    public static String composeDate(long time) {
        // Instant.toString leaves out a zero fraction: a whole second gives
        // "2009-03-17T14:05:00Z", not ".000Z".
        return Instant.ofEpochMilli(time).toString();
    }

    /** Reads an XMI date; a date or time without offset is taken in the default time zone. */
    public static long readXMIDate(String s) throws XMLException {
        return readXMIDateStrict(s, false, false);
    }

    public static long readXMIDateStrict(String s, boolean dateOnly) throws XMLException {
        return readXMIDateStrict(s, dateOnly, false);
    }

    /**
     * Reads an XMI date. When dateOnly, text with a time is refused. When utc, a date or time
     * without offset is taken in UTC instead of the default time zone.
     */
    public static long readXMIDateStrict(String s, boolean dateOnly, boolean utc) throws XMLException {
        // s must not be null.
        String t = s.trim();
        ZoneId zone = utc ? ZoneOffset.UTC : ZoneId.systemDefault();
        try {
            // Ten characters with a dash at index 4 count as a date alone ("2009-03-17"), taken at
            // midnight in the zone.
            if (t.length() == 10 && t.charAt(4) == '-') {
                return LocalDate.parse(t).atStartOfDay(zone).toInstant().toEpochMilli();
            }
            if (dateOnly) {
                throw new XMLException(null, "Not a date: {0}", s);
            }
            if (t.indexOf('T') < 0) {
                // A time alone is placed on 1970-01-01, so "00:00:00" in UTC gives 0.
                return LocalTime.parse(t).atDate(LocalDate.of(1970, 1, 1)).atZone(zone).toInstant().toEpochMilli();
            }
            // An offset without a colon, "+0100", is rewritten to "+01:00", because
            // OffsetDateTime.parse needs the colon.
            if (t.endsWith("Z") || t.matches(".*[+-]\\d\\d:?\\d\\d$")) {
                return OffsetDateTime.parse(t.replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant().toEpochMilli();
            }
            return LocalDateTime.parse(t).atZone(zone).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            // Only parse errors are wrapped; the dateOnly refusal above passes through as thrown.
            throw new XMLException(e, "Not an XMI date: {0}", s);
        }
    }

    /** The date of an XMI text, or null when the text is no date. */
    public static Date parseUtilDate(String s) {
        try {
            // A null text gives null instead of the exception readXMIDate would raise.
            return s != null ? new Date(readXMIDate(s)) : null;
        } catch (XMLException e) {
            return null;
        }
    }

    /** As parseUtilDate. */
    public static Date parseDate(String s) {
        return parseUtilDate(s);
    }
}
