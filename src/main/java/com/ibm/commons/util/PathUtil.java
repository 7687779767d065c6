package com.ibm.commons.util;

/**
 * Joins and normalizes paths with a given separator.
 */
public class PathUtil {

    /** Joins two paths with exactly one separator between them; an empty part is left out. */
    public static String concatPath(String path1, String path2, char sep) {
        // With '/', ("a", "b") and ("a/", "/b") both give "a/b".
        if (StringUtil.isEmpty(path1)) {
            return path2;
        }
        if (StringUtil.isEmpty(path2)) {
            return path1;
        }
        boolean end = path1.charAt(path1.length() - 1) == sep;
        boolean start = path2.charAt(0) == sep;
        // When both sides have a separator, one is dropped.
        if (end && start) {
            return path1 + path2.substring(1);
        }
        if (end || start) {
            return path1 + path2;
        }
        return path1 + sep + path2;
    }

    /** As concatPath, for parts that may be null. */
    public static String concatParts(String part1, String part2, char sep) {
        return concatPath(StringUtil.getNonNullString(part1), StringUtil.getNonNullString(part2), sep);
    }

    /** Removes "." steps and resolves ".." steps; repeated separators become one. */
    public static String normalizePath(String path, char sep) {
        if (path == null) {
            return null;
        }
        // A leading separator marks an absolute path and is kept.
        boolean abs = path.length() > 0 && path.charAt(0) == sep;
        // A trailing separator is kept, except on a lone separator.
        boolean trail = path.length() > 1 && path.charAt(path.length() - 1) == sep;
        java.util.LinkedList<String> parts = new java.util.LinkedList<String>();
        for (String p : StringUtil.splitString(path, sep)) {
            if (p.length() == 0 || p.equals(".")) {
                continue;
            }
            // ".." removes the step before it. At the start of a relative path it is kept, since
            // there is nothing to remove: "../a/../../b" gives "../../b".
            if (p.equals("..") && !parts.isEmpty() && !parts.getLast().equals("..")) {
                parts.removeLast();
            } else if (!(p.equals("..") && abs)) {
                parts.add(p);
            }
        }
        StringBuilder b = new StringBuilder();
        if (abs) {
            b.append(sep);
        }
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                b.append(sep);
            }
            b.append(parts.get(i));
        }
        // A path reduced to nothing gets no trailing separator, so "./" gives "".
        if (trail && parts.size() > 0) {
            b.append(sep);
        }
        return b.toString();
    }

    /** The path with a separator at its start and at its end. */
    public static String surroundPath(String path, char sep) {
        String p = StringUtil.getNonNullString(path);
        // Empty or null gives a single separator.
        if (p.length() == 0 || p.charAt(0) != sep) {
            p = sep + p;
        }
        if (p.charAt(p.length() - 1) != sep) {
            p = p + sep;
        }
        return p;
    }
}
