package com.ibm.jscript.types;

import java.util.ArrayList;

/**
 * The arguments of a call; a missing argument reads as undefined.
 */
public class FBSValueVector {

    private final ArrayList<FBSValue> values = new ArrayList<FBSValue>();

    public void add(FBSValue v) {
        values.add(v);
    }

    public FBSValue get(int index) {
        // An index at or past the end, as on an empty vector, reads as undefined; a negative index
        // still throws.
        return index < values.size() ? values.get(index) : FBSUndefined.undefinedValue;
    }

    public int size() {
        return values.size();
    }
}
