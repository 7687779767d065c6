package com.ibm.commons.util;

/**
 * Writes text safely into XHTML pages.
 */
public class HtmlCommonsUtil {

    /** The text with the XML special characters written as entities. */
    public static String toXhtml(String s) {
        // Escaping is done by TextUtil.toXMLString alone.
        return TextUtil.toXMLString(s);
    }
}
