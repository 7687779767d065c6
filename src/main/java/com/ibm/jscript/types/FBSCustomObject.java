package com.ibm.jscript.types;

import com.ibm.jscript.JSContext;

/**
 * A script object written in Java by its host: it answers its own properties (get, hasProperty)
 * and may present itself as an array (isArray, with getArrayLength and getArrayValue).
 */
public abstract class FBSCustomObject extends FBSObject {

	protected FBSCustomObject(JSContext context) {
		super(context);
	}

	/** Whether scripts see the object as an array. */
	public boolean isArray() {
		// False by default; a subclass that answers items by index overrides this.
		return false;
	}
}
