/*
 * Exposes names as a read-only script object, resolving them against the FacesContext current on
 * the calling thread. A named read first asks the subclass for an attribute value, which is
 * wrapped for the script engine, and only then for a builtin function. Named and indexed writes,
 * indexed reads, construction and Java conversion all throw InterpretException, so scripts can
 * only read names through it. Subclasses supply the three lookup hooks. hasProperty relies on
 * hasAttribute while reads rely on resolveAttribute, so the two hooks should agree on which names
 * exist.
 */
package com.ibm.xsp.javascript;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.engine.IExecutionContext;
import com.ibm.jscript.types.BuiltinFunction;
import com.ibm.jscript.types.FBSNull;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSReference;
import com.ibm.jscript.types.FBSReferenceByName;
import com.ibm.jscript.types.FBSType;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;

import javax.faces.context.FacesContext;

/**
 * Local to server side script object.
 */
public abstract class AbstractLocalObject extends FBSObject {

	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	public AbstractLocalObject(JSContext context) {
		super(context);
	}

	/**
	 * Reports whether name maps to a value; hasProperty asks this before looking for a builtin
	 * function.
	 */
	protected abstract boolean hasAttribute(FacesContext context, String name);

	/**
	 * Returns the raw Java value for name, or null to let the lookup fall through to builtin
	 * functions.
	 */
	protected abstract Object resolveAttribute(FacesContext context, String name);

	/**
	 * Returns a function for name or null; reads only reach it when resolveAttribute gave null.
	 */
	protected abstract BuiltinFunction getBuiltinFunction(FacesContext context, String name);

	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------

	@Override
    public FBSObject construct(IExecutionContext executionContext, FBSValueVector vector) throws InterpretException {
	    // Always refuses construction, matching supportConstruct returning false.
	    throw new InterpretException();
    }
	@Override
    public boolean supportConstruct() {
	    return false;
    }
	@Override
    public boolean hasInstance(FBSValue value) {
	    return false;
    }

	@Override
    public FBSValue call(IExecutionContext executionContext, FBSValueVector vector, FBSObject object) throws InterpretException {
	    return null;
    }
	@Override
    public boolean supportCall() {
	    return true;
    }
	
	/**
	 * Scripts cannot assign through this object; any named write raises an interpreter error.
	 */
	@Override
    public void put(String name, FBSValue value) throws InterpretException {
	    throw new InterpretException();
    }

	/**
	 * Returns a reference already bound to the looked-up value, or null when the name is neither
	 * an attribute nor a function.
	 */
	public FBSReference getPropertyReference(String propertyName) throws InterpretException {
		FBSValue value = _get(propertyName);
		if(value!=null) {
			return new FBSReferenceByName.ResolvedReference(this, propertyName, value);
		}
		return null;
	}

	/**
	 * An unresolved name reads as the script null value rather than Java null, so callers always
	 * get a value to convert.
	 */
	@Override
    public FBSValue get(String name) throws InterpretException {
		FBSValue value = _get(name);
		return value!=null ? value : FBSNull.nullValue;
	}

	/**
	 * Attribute values take precedence: if a subclass resolves "save" to a variable, that value is
	 * returned and no builtin function of the same name is looked up. Both hooks receive the
	 * thread's current FacesContext.
	 */
	private final FBSValue _get(String name) throws InterpretException {
		FacesContext f = FacesContext.getCurrentInstance();
        Object o = resolveAttribute(f, name);
        if (o != null) {
            return FBSUtility.wrap(getJSContext(), o);
        } 
        BuiltinFunction function = getBuiltinFunction(f, name);
		if(function!=null) {
            return function;
        }
        return null;
	}

	@Override
    public void put(int index, FBSValue value) throws InterpretException {
	    throw new InterpretException();
    }

	@Override
    public FBSValue get(int index) throws InterpretException {
	    throw new InterpretException();
    }

	@Override
    public boolean canPut(String name) {
		return hasProperty(name);
    }

	/**
	 * True when either hook recognises the name, checked in the same order as _get.
	 */
	@Override
    public boolean hasProperty(String name) {
		FacesContext f = FacesContext.getCurrentInstance();
        if (hasAttribute(f, name)) {
            return true;
        } 
        if(getBuiltinFunction(f, name)!=null) {
            return true;
        }
        return false;
    }

	@Override
    public FBSType getFBSType(JSContext context) {
	    return FBSType.getTypeFromValue(context, this);
    }
    @Override
    public Object toJavaObject(Class jc) throws InterpretException {
    	throw new InterpretException();
    }
	@Override
    public boolean isJavaNative() {
		return false;
    }
	@Override
    public boolean isJavaAssignableTo(Class jc) {
		return false;
    }
}
