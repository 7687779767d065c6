package com.ibm.xsp.page.translator;

import com.ibm.xsp.core.ResourceHandler;

/**
 * Helpers that write Java source text for the page translator.
 */
public class JavaUtil {

    /** The string as a Java string literal, quotes included; null gives "null". */
    public static String toJavaString(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder b = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"': b.append("\\\""); break;
            case '\\': b.append("\\\\"); break;
            case '\n': b.append("\\n"); break;
            case '\r': b.append("\\r"); break;
            case '\t': b.append("\\t"); break;
            default:
                if (c < ' ' || c > '~') {
                    b.append(String.format("\\u%04x", (int) c));
                } else {
                    b.append(c);
                }
            }
        }
        return b.append('"').toString();
    }

    public static String getUnableConvertPrimitiveMessage() {
        return ResourceHandler.getString("JavaUtil.Unabletoconvertthevaluetoaprimitive");
    }
}
