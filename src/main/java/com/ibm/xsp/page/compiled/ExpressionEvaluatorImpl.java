/*
 * Creates and evaluates JSF value and method bindings for compiled page code, and assigns property
 * values to components and plain objects. Bindings come from the application, cast to
 * ApplicationEx, and are then given the owning component, the page as source reference id and the
 * expected type, where the binding type accepts them. getBindingValue evaluates an expression and,
 * if the result is itself a runtime expression, returns a new binding for that text instead of a
 * plain value. The setValue methods route a value to a value binding, the attribute map, a
 * PropertyMap, a pass-through tag attribute or a reflective setter, and throw FacesPageException
 * when none of these takes it.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.binding.ValueBindingEx;
import com.ibm.xsp.complex.ValueBindingObject;
import com.ibm.xsp.component.UIPassThroughTag;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.PageTranslateException;
import com.ibm.xsp.page.translator.ReflectUtil;
import com.ibm.xsp.registry.types.FacesSimpleTypes;
import com.ibm.xsp.util.TypedUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import java.lang.reflect.Method;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

public class ExpressionEvaluatorImpl implements PageExpressionEvaluator {

	/**
	 * Context fixed at construction; it is used to reach the application and, in evaluateAsString,
	 * to evaluate the binding.
	 */
	private FacesContext _facesContext;
		
	public ExpressionEvaluatorImpl(FacesContext facesContext) {
		super();
		_facesContext = facesContext;
	}
	
    public String evaluateAsString(UIComponent comp, String str, String page, Class<?> type) {
    	ValueBinding vb = createValueBinding(comp,str,page,type);
    	// A null result stays null rather than becoming the text "null".
    	Object o = vb.getValue(_facesContext);
    	return (o!=null)?o.toString():null;
    }

    public ValueBinding createValueBinding(UIComponent comp, String str, String page, Class<?> type) {
    	// The cast assumes the application is an ApplicationEx; any other application fails here
    	// with a ClassCastException.
    	ValueBinding vb = ((ApplicationEx)_facesContext.getApplication()).createValueBinding(str);
    	// A ValueBindingEx receives component, page id and expected type; a binding that only
    	// implements ComponentBindingObject receives just the component; any other binding is
    	// returned as created.
    	if(vb instanceof ValueBindingEx) {
    		((ValueBindingEx)vb).setComponent(comp);
    		((ValueBindingEx)vb).setSourceReferenceId(page);
    		((ValueBindingEx)vb).setExpectedType(type);
    	} else if(vb instanceof ComponentBindingObject) {
			((ComponentBindingObject)vb).setComponent(comp);
		}
    	return vb;
    }

    public MethodBinding createMethodBinding(UIComponent comp, String str, String[] params, Class<?>[] types, String page) {
    	MethodBinding mb = ((ApplicationEx)_facesContext.getApplication()).createMethodBinding(str, types);
		// These two checks are independent, so a binding implementing both interfaces gets the
		// component as well as the parameter names and page id.
		if(mb instanceof ComponentBindingObject) {
			((ComponentBindingObject)mb).setComponent(comp);
		}
		if(mb instanceof MethodBindingEx) {
			((MethodBindingEx)mb).setParamNames(params);
			((MethodBindingEx)mb).setSourceReferenceId(page);
		}
		return mb;
    }

    /**
     * The expression is evaluated once as text, and the result decides the outcome: "#{bean.x}"
     * comes back as a new ValueBinding, "42" with type int.class becomes Integer 42, and null or
     * empty text gives null. type drives the conversion, while expectedType is only passed to the
     * bindings.
     */
    public Object getBindingValue(UIComponent comp, String str, Class<?> type, String page, Class<?> expectedType) {
        String txt = evaluateAsString(comp,str,page,expectedType);
        if(StringUtil.isEmpty(txt)==false) {
            if(ValueBindingUtil.isRuntimeExpression(txt)) {
            	return createValueBinding(comp,txt,page,expectedType);
            }
            // Otherwise convert the text to the target type
            return convertPrimitiveValue(type,txt);
        }
        return null;
    }
    
    /**
     * The first binding gets a null source reference id and is evaluated in the current
     * FacesContext instance; only when the value is a String runtime expression is it replaced by
     * a second binding that carries the page id.
     */
    public Object getBindingValue(UIComponent comp, String str, String page, Class<?> type) {
    	ValueBinding vb = createValueBinding(comp,str,null,type);
    	FacesContext fc = FacesContext.getCurrentInstance();
    	Object value = vb.getValue(fc);
    	if(value instanceof String && ValueBindingUtil.isRuntimeExpression((String)value)) {
    		vb = createValueBinding(comp,(String)value,page,type);
    		value = vb;
    	}
    	return value;
    }
    
    /**
     * Only a String is passed through; null or any other type throws, with def and value placed in
     * the message.
     */
    public String getValueAsString(Object value, String def) {
        if(value instanceof String) {
            return (String)value;
        }
        String msg = ResourceHandler.getString("ExpressionEvaluatorImpl.Couldnotsettheproperty0tothevalue");
        throw new FacesPageException(
                StringUtil.format(msg,new Object[]{def,value}));
    }
    
    /**
     * A binding replaces any binding under the same name; null removes the attribute only when
     * saveAttribute is set and is otherwise ignored; a String "id" goes through setId instead of
     * the attribute map.
     */
    public void setValue(UIComponent comp, String str, Object value, boolean saveAttribute, boolean forceValue) {
        if(value instanceof ValueBinding) {
            comp.setValueBinding(str,(ValueBinding)value);
        } else if(value==null && saveAttribute) {
            TypedUtil.getAttributes(comp).remove(str);
        } else if(value != null) {
            if("id".equals(str) && value instanceof String) {
                comp.setId((String)value);
            } else {
                TypedUtil.getAttributes(comp).put(str,value);
            }
        }
    }

    /**
     * The checks run in a fixed order: dropped nulls, bindings on a ValueBindingObject,
     * PropertyMap entries, pass-through tag attributes, then a reflective setter, with an
     * exception if none of them applies.
     */
    public void setValue(Object object, String str, Object value, Class<?> type) {

        // Not setting a null on a simple type (type 9 is excluded)
        if(value==null) {
        	// A reflective setter with a primitive parameter cannot take null, so nulls for types
        	// reported as primitive are dropped silently instead of failing later.
        	int simpleType = FacesSimpleTypes.getType(type);
        	if(simpleType != 9 && FacesSimpleTypes.isPrimitive(simpleType)) {
        		return;
        	}
        }

        // Special support for ValueBinding...
        if(object instanceof ValueBindingObject && value instanceof ValueBinding) {
        	((ValueBindingObject)object).setValueBinding(str,(ValueBinding)value);
        	return;
        }
        if(object instanceof PropertyMap) {
            put((PropertyMap)object,str,value);
            return;
        }

    	// Holds a setter failure so that it can be chained as the cause of the thrown exception.
    	Exception ex = null;

        // Special case for dynamic attribute properties
        if(object instanceof UIPassThroughTag) {
            // A pass-through tag only takes String or null values; any other value skips the
            // reflective setter and goes straight to the error.
            if( value==null || value instanceof String ) {
    	        ((UIPassThroughTag)object).addAttribute(str, (String)value);
    	        return;
            }

        // Class exported method
        } else {
    		// the "setter"
    		Method m = ReflectUtil.getFirstSetMethod(object.getClass(), str, type);
    		// With no matching setter, ex stays null and the error is thrown without a cause.
    		if (m != null) {
    	        try {
    		        // Any exception thrown by invoke, such as a wrapped exception from the setter
    		        // itself, is caught and chained rather than propagated.
    		        m.invoke(object,new Object[]{value});
    		        return;
    			} catch (Exception e) {
    				ex = e;
    			}
    		}
        }
        
        handleCouldNotSetProperty(object,str,value,ex);
        
    }

    private Object put(PropertyMap m, String key, Object value) {
    	return m.put(key,value);
    }
    /**
     * Never returns normally; the message gets the property name, the object and the value, and
     * the setter's exception is attached when there is one.
     */
    private void handleCouldNotSetProperty(Object object, String name, Object value, Exception ex) {
        String msg = ResourceHandler.getString("ExpressionEvaluatorImpl.Couldnotsettheproperty0ontheobjec");
        throw (ex==null)
        ? new FacesPageException(StringUtil.format(msg,new Object[]{name,object,value}))
        : new FacesPageException(StringUtil.format(msg,new Object[]{name,object,value}),ex);
    }

    // ------------------------------------------------------------------------
    // Conversions
    // ------------------------------------------------------------------------
    
    private Object convertPrimitiveValue(Class<?> type, String value) {
        if(type==char.class || type==Character.class) {
            // Exactly one character is required, so "" and "ab" are both rejected.
            if(value.length()!=1) {
                String msg = ResourceHandler.getString("FacesSimpleTypes.Thevalue0isnotvalidasa1");
                throw new PageTranslateException(StringUtil.format(msg,new Object[]{value,char.class.getName()}));
            }
            return Character.valueOf(value.charAt(0));
            
        } else if(type==boolean.class || type==Boolean.class) {
             // Only "true" or "false" in any case are accepted, so "yes" is rejected rather than
             // being read as false, as Boolean.valueOf alone would do.
             if("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                 return Boolean.valueOf(value);
             }
            String msg = ResourceHandler.getString("FacesSimpleTypes.Thevalue0isnotvalidasa1.1");
            throw new PageTranslateException(StringUtil.format(msg,new Object[]{value,boolean.class.getName()}));
             
        } else { // Integer or floating point
            // Parse failures are rethrown with the value quoted Java-style: "12.5" for int or
            // "300" for byte both fail. A type that matches no branch leaves the try and falls
            // through below.
            try {
                if(type==byte.class || type==Byte.class) {
                    return Byte.valueOf(value);
                } else if(type==short.class || type==Short.class) {
                    return Short.valueOf(value);
                } else if(type==int.class || type==Integer.class) {
                    return Integer.valueOf(value);
                } else if(type==long.class || type==Long.class) {
                    return Long.valueOf(value);
                } else if(type==float.class || type==Float.class) {
                    return Float.valueOf(value);
                } else if(type==double.class || type==Double.class) {
                    return Double.valueOf(value);
                }
            } catch(NumberFormatException ex) {
                String msg = ResourceHandler.getString("FacesSimpleTypes.Thevalue0isnotvalidasa1.2");
                throw new PageTranslateException(StringUtil.format(msg,new Object[]{JavaUtil.toJavaString(value),type.getName()}),ex);
            }
        }
        // Any other type: the string itself
        return value;
    }
}
