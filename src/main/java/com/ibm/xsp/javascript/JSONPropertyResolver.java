/*
 * Lets the JSF expression language read and write named properties of JsonObject instances by
 * delegating to getJsonProperty and putJsonProperty. Every property is typed as Object and
 * reported writable. A single shared instance is handed out by JSONPropertyResolverFactory.
 */
package com.ibm.xsp.javascript;

import com.ibm.commons.util.io.json.JsonObject;

import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.PropertyResolver;

/**
 * JSON property resolver.
 */
public class JSONPropertyResolver extends PropertyResolver {

	/**
	 * Shared stateless instance; the constructor is protected, so callers use this field.
	 */
	public static final JSONPropertyResolver instance = new JSONPropertyResolver();

	// ------------------------------------------------------------------------
	// Construction and internals.
	// ------------------------------------------------------------------------

	protected JSONPropertyResolver() {
	}

	// ------------------------------------------------------------------------
	// API
	// ------------------------------------------------------------------------

	@Override
    public Class getType(Object base, int index) throws EvaluationException, PropertyNotFoundException {
		return Object.class;
    }

	@Override
    public Class getType(Object base, Object property) throws EvaluationException, PropertyNotFoundException {
		return Object.class;
	}

	@Override
    public Object getValue(Object base, int index) throws EvaluationException, PropertyNotFoundException {
		return null;
	}

	/**
	 * Casts base and property without checking. The factory only selects this resolver for
	 * JsonObject bases, and a non-String property raises ClassCastException.
	 */
	@Override
    public Object getValue(Object base, Object property) throws EvaluationException, PropertyNotFoundException {
		JsonObject fo = (JsonObject) base;
		return fo.getJsonProperty((String) property);
	}

	@Override
    public boolean isReadOnly(Object base, int index) throws EvaluationException, PropertyNotFoundException {
		return false;
    }

	@Override
    public boolean isReadOnly(Object base, Object property) throws EvaluationException, PropertyNotFoundException {
		return false;
	}

	@Override
	public void setValue(Object base, int index, Object value) throws EvaluationException, PropertyNotFoundException {
		// nop
	}

	/**
	 * Passes value straight to putJsonProperty with no conversion here, so the Java object from
	 * the expression is what gets stored.
	 */
	@Override
	public void setValue(Object base, Object property, Object value) throws EvaluationException,
			PropertyNotFoundException {
		JsonObject fo = (JsonObject) base;
		fo.putJsonProperty((String) property, value);
	}
}
