/*
 * Bridges the JSF expression language to script engine objects. Reads call FBSObject get by index
 * or name and convert the result with toJavaObject. Writes wrap the Java value for the current
 * script context and call put. Interpreter errors surface as EvaluationException. All properties
 * are typed Object and reported writable, but the target object may still reject a write at run
 * time, as AbstractLocalObject does.
 */
package com.ibm.xsp.javascript;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.xsp.util.JavaScriptUtil;

import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.PropertyResolver;

/**
 * JavaScript property resolver.
 */
public class JavaScriptPropertyResolver extends PropertyResolver {

    /**
     * Shared stateless instance returned by JavaScriptPropertyResolverFactory.
     */
    public static final JavaScriptPropertyResolver instance = new JavaScriptPropertyResolver();

    // ------------------------------------------------------------------------
    // Construction and internals.
    // ------------------------------------------------------------------------

    protected JavaScriptPropertyResolver() {
    }

    // ------------------------------------------------------------------------
    // API
    // ------------------------------------------------------------------------

    @Override
    public Class getType(Object base, int index) 
            throws EvaluationException, PropertyNotFoundException {
        return Object.class;
    }

    @Override
    public Class getType(Object base, Object property) 
            throws EvaluationException, PropertyNotFoundException {
        return Object.class;
    }

    @Override
    public Object getValue(Object base, int index) 
            throws EvaluationException, PropertyNotFoundException {
        try {
            FBSObject fo = (FBSObject) base;
            // Relies on get returning a value object. AbstractLocalObject returns its script null
            // value for unresolved names, so toJavaObject always has a receiver there.
            return fo.get(index).toJavaObject();
        } catch(InterpretException ex) {
            throw new EvaluationException(ex);
        } 
    }

    @Override
    public Object getValue(Object base, Object property) 
            throws EvaluationException, PropertyNotFoundException {
        try {
            FBSObject fo = (FBSObject) base;
            // property must be a String; any other key type raises ClassCastException.
            return fo.get((String)property).toJavaObject();
        } catch(InterpretException ex) {
            throw new EvaluationException(ex);
        }
    }

    /**
     * Reported writable even for objects whose put always throws; that failure only appears when
     * setValue runs.
     */
    @Override
    public boolean isReadOnly(Object base, int index) 
            throws EvaluationException, PropertyNotFoundException {
        return false;
    }

    @Override
    public boolean isReadOnly(Object base, Object property) 
            throws EvaluationException, PropertyNotFoundException {
        return false;
    }

    @Override
    public void setValue(Object base, int index, Object value) 
            throws EvaluationException, PropertyNotFoundException {
        try {
            FBSObject fo = (FBSObject) base;
            // Wraps the value with the thread's current script context rather than one taken from
            // base.
            fo.put(index, FBSUtility.wrap(JavaScriptUtil.getJSContext(),value));
        } catch(InterpretException ex) {
            throw new EvaluationException(ex);
        }
    }

    @Override
    public void setValue(Object base, Object property, Object value) 
            throws EvaluationException, PropertyNotFoundException {
        try {
            FBSObject fo = (FBSObject) base;
            fo.put((String)property,FBSUtility.wrap(JavaScriptUtil.getJSContext(),value));
        } catch(InterpretException ex) {
            throw new EvaluationException(ex);
        } 
    }
}
