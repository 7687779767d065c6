package com.ibm.xsp.page;

/**
 * The ".xsp" extension of page names.
 */
public class PageExtensionUtil {

    public static final String EXTENSION = ".xsp";

    public static boolean atEndOf(String name) {
        // Case-sensitive: "page.XSP" has no extension here. Null gives false.
        return name != null && name.endsWith(EXTENSION);
    }

    /** The name without its ".xsp" extension (unchanged when it has none). */
    public static String removeFrom(String name) {
        return atEndOf(name) ? name.substring(0, name.length() - EXTENSION.length()) : name;
    }

    /** The name with ".xsp" added. */
    public static String appendTo(String name) {
        // Adds the extension even when present: "a.xsp" gives "a.xsp.xsp", and null gives
        // "null.xsp".
        return name + EXTENSION;
    }

    /** The name ending with ".xsp": added when missing. */
    public static String endWithExtension(String name) {
        return atEndOf(name) ? name : appendTo(name);
    }
}
