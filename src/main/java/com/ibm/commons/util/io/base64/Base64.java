package com.ibm.commons.util.io.base64;

/**
 * Base64 decoding (line breaks in the text are ignored).
 */
public class Base64 {

    public static byte[] decode(String s) {
        return java.util.Base64.getMimeDecoder().decode(s);
    }
}
