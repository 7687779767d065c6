package com.ibm.jscript.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.ibm.jscript.JSContext;

/**
 * The global object of a page's scripts. The page keeps it between requests: before it is stored,
 * the script libraries loaded into it and the properties that hold Java objects are dropped, so
 * only plain script values remain.
 */
public class FBSGlobalObject extends FBSDefaultObject {

    /**
     * Transient, so the library list is not written when the object is serialized.
     */
    private transient List<JSContext.ILibrary> libraries;

    public FBSGlobalObject(JSContext context) {
        super(context);
    }

    /** Records a library loaded into this global object. */
    public void addLibrary(JSContext.ILibrary library) {
        if (libraries == null) {
            libraries = new ArrayList<JSContext.ILibrary>();
        }
        libraries.add(library);
    }

    /** Forgets the loaded libraries: they are loaded again when a script needs them. */
    public void removeLibraries() {
        libraries = null;
    }

    /** Drops the properties whose value is a Java object rather than a script value. */
    public void propCleanNonJSProperties() {
        // Names are copied first, because deleting while iterating the map's key set would throw
        // ConcurrentModificationException.
        List<String> names = new ArrayList<String>();
        for (Iterator<String> it = getPropertyNames(); it.hasNext();) {
            names.add(it.next());
        }
        for (String name : names) {
            try {
                FBSValue v = get(name);
                // A P_DONTDELETE property stays even when it holds a Java object.
                if (v != null && v.isJavaNative()) {
                    delete(name);
                }
            } catch (com.ibm.jscript.InterpretException e) {
                // A property that fails to read is dropped as well.
                delete(name);
            }
        }
    }
}
