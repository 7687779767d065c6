package com.ibm.xsp.page.translator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.ibm.commons.util.FastStringBuffer;

/**
 * A Java source file being generated: its class name, imports and tagged lines, written with a
 * current indentation. A line buffer (append/get) builds a line from parts.
 */
public class FileCreationInfo {

    /** Told when lines are inserted in the file, so write positions after them can move. */
    public static interface ShiftListener {
        /**
         * mark is the index where lines were inserted and shift is their count; add reports the
         * old line count and 1.
         */
        void shifted(int mark, int shift);
    }

    private final String packageName;
    private final Lines lines = new Lines();
    /**
     * Keyed by simple name, so each simple name maps to one class; the TreeMap writes imports
     * sorted by simple name.
     */
    private final Map<String, String> imports = new TreeMap<String, String>();
    private final List<ShiftListener> listeners = new ArrayList<ShiftListener>();
    private final FastStringBuffer buffer = new FastStringBuffer();
    private String indent = "";

    /** A file for the class; its package comes from the full class name. */
    public FileCreationInfo(String fullClassName) {
        int dot = fullClassName.lastIndexOf('.');
        // With no dot, or a leading dot, the class is in the default package and no package line
        // is written.
        this.packageName = dot > 0 ? fullClassName.substring(0, dot) : null;
    }

    public Lines getLines() {
        return lines;
    }

    public String getIndent() {
        return indent;
    }

    public void indent() {
        indent += "    ";
    }

    public void outdent() {
        // Removes one level of four spaces. Outdenting with no indentation throws
        // StringIndexOutOfBoundsException.
        indent = indent.substring(4);
    }

    /**
     * The name to write for the class in the file: its simple name, imported when needed, or
     * the full name when another class of the same simple name is already imported.
     */
    public String addImport(Class<?> cls) {
        if (cls.isArray()) {
            // Arrays resolve their element type and add brackets, so int[][] gives "int[][]".
            return addImport(cls.getComponentType()) + "[]";
        }
        String simple = cls.getSimpleName();
        // Primitives and top-level java.lang classes need no import; nested java.lang classes such
        // as Character.Subset are imported.
        if (cls.isPrimitive() || (cls.getPackage() != null && cls.getPackage().getName().equals("java.lang") && cls.getEnclosingClass() == null)) {
            return simple;
        }
        // The canonical name writes nested classes with dots, for example java.util.Map.Entry.
        String full = cls.getCanonicalName();
        String known = imports.get(simple);
        if (known == null) {
            imports.put(simple, full);
            return simple;
        }
        // Another class with the same simple name falls back to the full name: java.util.Date
        // after java.sql.Date gives "java.util.Date".
        return known.equals(full) ? simple : full;
    }

    public FileCreationInfo append(String s) {
        buffer.append(s);
        return this;
    }

    /** The line built with append, and clears it. */
    public String get() {
        String s = buffer.toString();
        // Cleared so the next line starts empty.
        buffer.clear();
        return s;
    }

    public String get(String end) {
        return append(end).get();
    }

    /** Adds a line at the end of the file, with the current indentation. */
    public void add(int tag, String s) {
        // The mark is the line count before the add, and the shift is one line.
        int mark = lines.size();
        lines.add(tag, indent + s);
        fireShifted(mark, 1);
    }

    public void add(int tag, StringBuffer s) {
        add(tag, s.toString());
    }

    public void content(String s) {
        add(5, s);
    }

    public void content(StringBuffer s) {
        add(5, s.toString());
    }

    public void whitespace() {
        add(4, "");
    }

    public void comment(String s) {
        add(1, s);
    }

    public void addShiftListener(ShiftListener l) {
        listeners.add(l);
    }

    public void removeShiftListener(ShiftListener l) {
        listeners.remove(l);
    }

    void fireShifted(int mark, int shift) {
        // Walks a copy, so a listener may add or remove listeners while it is being told.
        for (ShiftListener l : new ArrayList<ShiftListener>(listeners)) {
            l.shifted(mark, shift);
        }
    }

    /** The whole source: package, imports, then the lines. */
    public String getAsString() {
        StringBuilder b = new StringBuilder();
        if (packageName != null) {
            b.append("package ").append(packageName).append(";\n\n");
        }
        for (String full : imports.values()) {
            // Imports from the file's own package are left out. In the default package every
            // import is written.
            String pkg = full.substring(0, full.lastIndexOf('.'));
            if (!pkg.equals(packageName)) {
                b.append("import ").append(full).append(";\n");
            }
        }
        b.append('\n');
        for (int i = 0; i < lines.size(); i++) {
            // Line values already carry their indentation from add.
            b.append(lines.getAtIndex(i).getValue()).append('\n');
        }
        return b.toString();
    }
}
