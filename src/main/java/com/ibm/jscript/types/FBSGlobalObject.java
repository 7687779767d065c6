package com.ibm.jscript.types;

import com.ibm.jscript.JSContext;

/**
 * The global object of a script run: what top-level declarations define stays here for the
 * next runs against the same global object. The standard JavaScript objects (Math, Date, ...)
 * are found behind it.
 */
public class FBSGlobalObject extends FBSDefaultObject {

    public FBSGlobalObject(JSContext context) {
        super(context);
    }
}
