/*
 * Reads codes and labels as two parallel arrays held as given; labels may be null or shorter than
 * codes.
 */
package com.ibm.commons.iloader.node.lookups.api;

import java.util.Arrays;

/**
 * A lookup over fixed codes; without labels each code is its own label.
 */
public class StringLookup extends AbstractLookup {

    private final String[] codes;
    private final String[] labels;

    public StringLookup(String[] codes) {
        this(codes, null);
    }

    public StringLookup(String[] codes, String[] labels) {
        this.codes = codes;
        this.labels = labels;
    }

    public int size() {
        return codes.length;
    }

    public String getCode(int index) {
        return codes[index];
    }

    public String getLabel(int index) {
        // A missing label falls back to the code: with codes {"a","b"} and labels {"A"},
        // getLabel(1) returns "b".
        return labels != null && index < labels.length ? labels[index] : codes[index];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringLookup && Arrays.equals(codes, ((StringLookup) o).codes)
                && Arrays.equals(labels, ((StringLookup) o).labels);
    }

    @Override
    public int hashCode() {
        // Hashes the codes only, which stays consistent with equals because equal lookups always
        // have equal codes.
        return Arrays.hashCode(codes);
    }
}
