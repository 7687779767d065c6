/*
 * Contract that compiled page code uses to create value and method bindings, evaluate expressions
 * as text or binding values, and assign property values to components and other objects. The page
 * argument is used as the source reference id of the bindings created.
 */
package com.ibm.xsp.page.compiled;

import javax.faces.component.UIComponent;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

public interface PageExpressionEvaluator {

    public String evaluateAsString(UIComponent comp, String str, String page, Class<?> type);
	public ValueBinding createValueBinding(UIComponent comp, String str, String page, Class<?> type);
	public MethodBinding createMethodBinding(UIComponent comp, String str, String[] params, Class<?>[] types, String page);

	/**
	 * Takes separate conversion and binding types, while the four-argument form returns the
	 * evaluated value as is unless it is a runtime expression.
	 */
	public Object getBindingValue(UIComponent comp, String str, Class<?> type, String page, Class<?> expectedType);
    public Object getBindingValue(UIComponent comp, String str, String page, Class<?> type);
    
    public String getValueAsString(Object value, String def);
    public void setValue(UIComponent comp, String str, Object value, boolean saveAttribute, boolean forceValue);
    public void setValue(Object object, String str, Object value, Class<?> type);
}
