/*
 * Keeps an object's own properties in insertion order, each with attribute bits, and falls back to
 * a prototype on reads. get and hasProperty search own properties first and then delegate to the
 * prototype; put, canPut and delete look only at own properties, so writes never reach the
 * prototype. The extensible flag decides whether put may add a new name.
 */
package com.ibm.jscript.types;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;

/**
 * A script object that keeps its own properties, and reads missing ones from its prototype.
 */
public class FBSDefaultObject extends FBSObject {

    /** Property attributes, as bits. */
    public static final int P_READONLY = 1;
    /**
     * The bits combine; P_READONLY | P_DONTDELETE is 5.
     */
    public static final int P_DONTENUM = 2;
    public static final int P_DONTDELETE = 4;

    private static class Property {
        FBSValue value;
        int attributes;
    }

    /**
     * LinkedHashMap keeps names in creation order, which is the order getPropertyNames returns.
     */
    private final Map<String, Property> properties = new LinkedHashMap<String, Property>();
    private final FBSObject prototype;
    private final boolean extensible;

    public FBSDefaultObject(JSContext context) {
        this(context, null, true);
    }

    /** An object with this prototype; when not extensible, only existing properties can be set. */
    public FBSDefaultObject(JSContext context, FBSObject prototype, boolean extensible) {
        super(context);
        this.prototype = prototype;
        this.extensible = extensible;
    }

    public FBSObject getPrototype() {
        return prototype;
    }

    /** Adds or replaces a property with the given attributes. */
    public void createProperty(String name, int attributes, FBSValue value) {
        Property p = new Property();
        p.value = value;
        p.attributes = attributes;
        // Replaces an existing property even when it is read-only, and ignores the extensible
        // flag.
        properties.put(name, p);
    }

    public Iterator<String> getPropertyNames() {
        return properties.keySet().iterator();
    }

    @Override
    public FBSValue get(String name) throws InterpretException {
        Property p = properties.get(name);
        if (p != null) {
            return p.value;
        }
        // A missing own property is read through the prototype; with no prototype the result is
        // undefined rather than null.
        return prototype != null ? prototype.get(name) : FBSUndefined.undefinedValue;
    }

    @Override
    public void put(String name, FBSValue value) throws InterpretException {
        Property p = properties.get(name);
        if (p != null) {
            // A write to a read-only property is dropped silently, without an exception.
            if ((p.attributes & P_READONLY) == 0) {
                p.value = value;
            }
            return;
        }
        if (!extensible) {
            // Only a new name is refused here; existing writable properties can still be changed.
            throw new InterpretException(null, "Cannot add the property {0}", name);
        }
        // Properties that put adds get no attribute bits, so they are writable, enumerable and
        // deletable.
        createProperty(name, 0, value);
    }

    @Override
    public boolean hasProperty(String name) {
        return properties.containsKey(name) || (prototype != null && prototype.hasProperty(name));
    }

    @Override
    public boolean canPut(String name) {
        Property p = properties.get(name);
        // Mirrors put: true for an own writable property, otherwise the extensible flag, without
        // asking the prototype.
        return p != null ? (p.attributes & P_READONLY) == 0 : extensible;
    }

    public boolean delete(String name) {
        Property p = properties.get(name);
        if (p != null && (p.attributes & P_DONTDELETE) == 0) {
            properties.remove(name);
            return true;
        }
        // Returns true when the name was removed or was never an own property, and false only for
        // a P_DONTDELETE property, which stays.
        return p == null;
    }
}
