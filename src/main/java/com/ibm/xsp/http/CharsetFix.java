/*
 * Re-decodes request strings in a chosen charset: each string is turned back into bytes with the
 * platform default encoding and then read as the target charset. convertStringValuesOfMap rewrites
 * String and String[] values of a map in place through the two single-value helpers, and returns
 * the same map.
 */
package com.ibm.xsp.http;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Set;

public class CharsetFix {

    @SuppressWarnings("unchecked")
    public static Map convertStringValuesOfMap(Map map, String charset) {
        if (null == charset) {
            // With no charset given, the map conversion falls back to ISO-8859-1, whereas
            // convertStringWithCharset alone returns its input unchanged on null.
            charset = "ISO-8859-1";
        }
        for (String key : (Set<String>) map.keySet()) {
            Object valueObject = map.get(key);
            if(valueObject instanceof String) {
                // Replacing the value of a key already present leaves the key set unchanged while
                // the loop walks it.
                map.put(key, convertStringWithCharset((String) valueObject, charset));
            } else if(valueObject instanceof String[]) {
                map.put(key, convertStringArrayWithCharset((String[]) valueObject, charset));
            }
        }
        return map;
    }

    public static String convertStringWithCharset(String left, String charset) {
        if (null == charset) {
            return left; // leave as is if no charset is set
        }
        String result;
        try {
            result = new String(left.getBytes(), charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name leaves the string as it was.
            result = left;
        }
        return result;
    }

    public static String[] convertStringArrayWithCharset(String[] left, String charset) {
        String[] result = new String[left.length];
        for (int i = 0; i < left.length; i++) {
            result[i] = convertStringWithCharset(left[i], charset);
        }
        return result;
    }

}
