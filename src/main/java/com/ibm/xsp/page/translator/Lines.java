package com.ibm.xsp.page.translator;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a generated source file. Each line carries a tag (a number naming the part of the
 * file it belongs to, such as the constructor), which later code uses to find where to insert.
 */
public class Lines {

    /** One line and its tag. */
    public static class Line {
        /**
         * A line never changes once made, so insertAll can share Line objects between two Lines.
         */
        private final int tag;
        private final String value;

        Line(int tag, String value) {
            this.tag = tag;
            this.value = value;
        }

        public int getTag() {
            return tag;
        }

        public String getValue() {
            return value;
        }
    }

    private final List<Line> lines = new ArrayList<Line>();

    public int size() {
        return lines.size();
    }

    public Line getAtIndex(int index) {
        return lines.get(index);
    }

    /** Adds a line at the end. */
    public void add(int tag, String value) {
        lines.add(new Line(tag, value));
    }

    /**
     * index runs from 0 to size(); inserting at size() is the same as add.
     */
    public void insert(int index, int tag, String value) {
        lines.add(index, new Line(tag, value));
    }

    /**
     * The lines of other go in at index in their own order; other itself is left as it was.
     */
    public void insertAll(int index, Lines other) {
        lines.addAll(index, other.lines);
    }

    /** The index of the last line with the tag, or -1. */
    public int findLast(int tag) {
        // Scans from the end, so the match nearest the end is found first.
        for (int i = lines.size() - 1; i >= 0; i--) {
            if (lines.get(i).tag == tag) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first line with the tag at or after start, or -1. */
    public int findFirstFrom(int start, int tag) {
        // A negative start counts as 0; a start at or past size() finds nothing and gives -1.
        for (int i = Math.max(start, 0); i < lines.size(); i++) {
            if (lines.get(i).tag == tag) {
                return i;
            }
        }
        return -1;
    }
}
