package com.ibm.jscript.engine;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSReference;

/**
 * The context of a running script, handed to the objects and functions it calls.
 */
public interface IExecutionContext {

    /** The reference of a name as the script would see it, or null when the name is unknown. */
    FBSReference findIdentifier(String name) throws InterpretException;

    /** The local object of the evaluation (the page objects the script can see). */
    FBSObject getLocalObject();
}
