/*
 * Converts a JDK time zone to an ICU time zone, caching results by ID under the class lock. IDs
 * starting "Custom " with six bracketed integers become an ICU SimpleTimeZone with daylight rules;
 * other "Custom " IDs get a fixed offset; everything else is looked up through ICU by ID.
 */
package com.ibm.xsp.convert;

import com.ibm.commons.util.StringUtil;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;

import java.util.HashMap;

public class ICU4JUtil {
    
    /**
     * Entries are never removed; the method's synchronization guards every access.
     */
    private static HashMap<String,TimeZone> icuTZMap = new HashMap<String,TimeZone>();
    
    /*
     * Convert a JDK TimeZone to an ICU TimeZone
     */
    public static synchronized TimeZone getICUTimeZone(java.util.TimeZone timeZone) {
        TimeZone icuTimeZone;
        String id = timeZone.getID();
        icuTimeZone = icuTZMap.get(id);
        if(icuTimeZone!=null) {
            return icuTimeZone;
        }
        int rawOffset = timeZone.getRawOffset();
        int savings = timeZone.getDSTSavings();
        icuTimeZone = null;
        
        // Support for a custom ID
        if(id.startsWith("Custom ")) {
            int oIdx = id.indexOf('[');
            int cIdx = id.indexOf(']',oIdx);
            if(oIdx>=0 && cIdx>=0) {
                String[] ss = StringUtil.splitString(id.substring(oIdx+1,cIdx),',');
                // The six fields are the start month, day and time, then the end month, day and
                // time, each with day-of-week 0; a non-numeric field throws NumberFormatException
                // and nothing is cached.
                if(ss.length==6) {
                    int m = Integer.parseInt(ss[0]);
                    int d = Integer.parseInt(ss[1]);
                    int dd = Integer.parseInt(ss[2]);
                    int m2 = Integer.parseInt(ss[3]);
                    int d2 = Integer.parseInt(ss[4]);
                    int dd2 = Integer.parseInt(ss[5]);
                    icuTimeZone = new SimpleTimeZone(rawOffset, id,
                        m,  d,  0, dd,
                        m2, d2, 0, dd2,
                        savings);
                }
            }
            // A malformed custom ID still gets a zone, with only the raw offset and no daylight
            // rule.
            if(icuTimeZone==null) {
                icuTimeZone = new SimpleTimeZone(rawOffset, id);
            }
        }
        
        // Standard ICU TimeZone
        if(icuTimeZone==null) {
            icuTimeZone = TimeZone.getTimeZone(id);
        }
        // The first conversion for an ID is kept, so a later zone with that ID but other offsets
        // gets this zone back.
        icuTZMap.put(id, icuTimeZone);
        return icuTimeZone;
    }
}
