/*
 * Stand-in for the JSP translator's name mangling (com.ibm.ws.jsp.translator.utils): the Java
 * package and class names that JSP files are compiled to. A character that cannot stand in a Java
 * name becomes "_" and its 4-digit hex code.
 */
package com.ibm.ws.jsp.translator.utils;

public class NameMangler {

    /** "/jsp/a-b/" gives "jsp.a_002db." (one mangled name and a dot per folder). */
    public static String handlePackageName(String dirName) {
        StringBuilder b = new StringBuilder();
        for (String part : dirName.split("/")) {
            if (part.length() > 0) {
                b.append(mangle(part)).append('.');
            }
        }
        return b.toString();
    }

    /** "/jsp/my page.jsp" gives "_my_0020page": "_" and the mangled file name without its extension. */
    public static String mangleClassName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return "_" + mangle(dot > 0 ? name.substring(0, dot) : name);
    }

    private static String mangle(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (i == 0 ? Character.isJavaIdentifierStart(c) : Character.isJavaIdentifierPart(c)) {
                b.append(c);
            } else {
                b.append('_').append(String.format("%04x", (int) c));
            }
        }
        return b.toString();
    }
}
