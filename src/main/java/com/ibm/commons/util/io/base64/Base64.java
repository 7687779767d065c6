package com.ibm.commons.util.io.base64;

/**
 * Base64 decoding (line breaks in the text are ignored).
 */
public class Base64 {

    /** The text that s encodes (its bytes read as UTF-8). */
    public static String decode(String s) {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
        return new String(java.util.Base64.getMimeDecoder().decode(s), java.nio.charset.StandardCharsets.UTF_8);
    }
}
