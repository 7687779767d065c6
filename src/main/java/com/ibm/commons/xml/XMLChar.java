package com.ibm.commons.xml;

/**
 * The character classes of XML 1.0.
 */
public class XMLChar {

    /** A character allowed in an XML document. */
    public static boolean isValid(char c) {
        return c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD)
                || Character.isSurrogate(c);
    }

    /** A character allowed as is in element content: valid, and not markup ('<', '&', ']'). */
    public static boolean isContent(char c) {
        // 0xD is refused as well, because XML parsers turn a literal carriage return into a line
        // feed.
        return isValid(c) && c != '<' && c != '&' && c != ']' && c != 0xD;
    }
}
