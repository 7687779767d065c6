package com.ibm.jscript.types;

import com.ibm.jscript.InterpretException;

/**
 * A named place a script can read: the object that holds it and its value.
 */
public abstract class FBSReference {

    public abstract FBSObject getBase();

    public abstract String getPropertyName();

    /**
     * Reading may run the holder's property lookup, which can fail with InterpretException.
     */
    public abstract FBSValue getValue() throws InterpretException;
}
