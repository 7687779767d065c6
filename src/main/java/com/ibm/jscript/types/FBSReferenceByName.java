/*
 * Names a property on a base object. getValue reads it from the base on every call, while
 * ResolvedReference keeps a value read earlier and returns it without touching the base.
 */
package com.ibm.jscript.types;

import com.ibm.jscript.InterpretException;

/**
 * A reference to a property of an object, read when asked.
 */
public class FBSReferenceByName extends FBSReference {

    /** A reference whose value was already read. */
    public static class ResolvedReference extends FBSReferenceByName {
        private final FBSValue value;

        public ResolvedReference(FBSObject base, String name, FBSValue value) {
            super(base, name);
            this.value = value;
        }

        @Override
        public FBSValue getValue() {
            // Returns the stored value even if the property on the base has changed since.
            return value;
        }
    }

    private final FBSObject base;
    private final String name;

    public FBSReferenceByName(FBSObject base, String name) {
        this.base = base;
        this.name = name;
    }

    public FBSObject getBase() {
        return base;
    }

    public String getPropertyName() {
        return name;
    }

    public FBSValue getValue() throws InterpretException {
        // Reads live, so a later put on the base shows here; a null base makes this throw
        // NullPointerException.
        return base.get(name);
    }
}
