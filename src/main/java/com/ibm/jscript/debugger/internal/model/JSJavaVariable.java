/*
 * Presents a JDT debugger Java variable under a name and type name given at construction. Reading
 * the value, tracking changes, modifying the value and verifying it all delegate to the wrapped
 * IJavaVariable.
 */
package com.ibm.jscript.debugger.internal.model;

import com.sun.jdi.ObjectReference;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.jdt.debug.core.IJavaVariable;

public class JSJavaVariable extends AbstractJSVariable {
	
	private String fName = null;
	private String fTypeName = null;
	
	private IJavaVariable fJavaVariable = null;

	public JSJavaVariable(JSThread thread, String name, String typeName, IJavaVariable javaVariable) {
		// The debug target comes from the owning thread.
		super (thread.getJSDebugTarget());
		fName = name;
		fTypeName = typeName;
		fJavaVariable = javaVariable;
	}

	public String getName() throws DebugException {
		return fName;
	}

	public String getReferenceTypeName() throws DebugException {
		return fTypeName;
	}

	public IValue getValue() throws DebugException {
		return fJavaVariable.getValue();
	}

	public boolean hasValueChanged() throws DebugException {
		// The model presentation uses this result to choose the changed-variable icon.
		return fJavaVariable.hasValueChanged();
	}

	public void setValue(String expression) throws DebugException {
		fJavaVariable.setValue(expression);
	}

	public void setValue(IValue value) throws DebugException {
		fJavaVariable.setValue(value);
	}

	public boolean supportsValueModification() {
		return fJavaVariable.supportsValueModification();
	}

	public boolean verifyValue(String expression) throws DebugException {
		return fJavaVariable.verifyValue(expression);
	}

	public boolean verifyValue(IValue value) throws DebugException {
		return fJavaVariable.verifyValue(value);
	}

	/**
	 * All state comes from the constructor, so the object reference, type and modifier passed here
	 * have no effect.
	 */
	public void initialize(ObjectReference obj, int type, String modifier) {
		// leave as empty
	}

}
