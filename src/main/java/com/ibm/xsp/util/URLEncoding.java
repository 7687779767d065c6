package com.ibm.xsp.util;

import java.io.UnsupportedEncodingException;

/**
 * Encodes the characters of a URI that may not appear in it as they are.
 */
public class URLEncoding {

    private static final String UNRESERVED = "-_.!~*'()";
    private static final String RESERVED = ";/?:@&=+$,#[]";

    /**
     * The URI with the characters from start on percent-encoded in the encoding: all but letters,
     * digits, the unreserved marks, '%' (already encoded) and, unless encodeReserved, the
     * reserved characters.
     */
    public static String encodeURIString(String uri, String encoding, int start, boolean encodeReserved) throws UnsupportedEncodingException {
        // The first start characters are copied unchanged, for example a scheme and host already
        // valid. The extra 16 leave room for escapes.
        StringBuilder b = new StringBuilder(uri.length() + 16).append(uri, 0, start);
        for (int i = start; i < uri.length(); i++) {
            char c = uri.charAt(i);
            // Only ASCII letters and digits stay as they are (an 'é' is encoded). '%' is kept, so
            // an existing "%20" does not become "%2520".
            if ((c < 128 && Character.isLetterOrDigit(c)) || UNRESERVED.indexOf(c) >= 0 || c == '%'
                    || (!encodeReserved && RESERVED.indexOf(c) >= 0)) {
                b.append(c);
                continue;
            }
            // A surrogate pair is encoded together so its bytes form one character: U+1F600 in
            // UTF-8 gives %F0%9F%98%80. A lone surrogate is encoded on its own.
            int end = i + (Character.isHighSurrogate(c) && i + 1 < uri.length() ? 2 : 1);
            for (byte x : uri.substring(i, end).getBytes(encoding)) {
                // Masking with 0xF drops the sign of negative bytes: byte 0xC3 (-61) gives "%C3",
                // in upper-case hex.
                b.append('%').append(Character.toUpperCase(Character.forDigit((x >> 4) & 0xF, 16)))
                        .append(Character.toUpperCase(Character.forDigit(x & 0xF, 16)));
            }
            // Skips the low surrogate already encoded.
            i = end - 1;
        }
        return b.toString();
    }
}
