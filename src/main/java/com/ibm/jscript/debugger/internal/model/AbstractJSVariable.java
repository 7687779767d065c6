/*
 * Base for variables of a JSDebugTarget; subclasses are filled in after construction by
 * initialize, from an object reference, id and name.
 */
package com.ibm.jscript.debugger.internal.model;

import com.sun.jdi.ObjectReference;

import org.eclipse.debug.core.model.IVariable;

public abstract class AbstractJSVariable extends JSDebugElement implements
        IVariable {
    
    
    public AbstractJSVariable(JSDebugTarget target) {
        super(target);
    }

    public abstract void initialize(ObjectReference jsObject, int varID, String name);

}
