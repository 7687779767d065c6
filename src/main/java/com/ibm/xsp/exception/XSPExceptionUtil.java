package com.ibm.xsp.exception;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.binding.ValueBindingEx;

import java.lang.reflect.Method;

import javax.faces.component.UIComponent;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;

/**
 * XSP application Exception utility class.
 */
public final class XSPExceptionUtil {

	/**
	 * Any ValueBinding or MethodBinding gives its expression string. Null or any other object
	 * gives null.
	 */
	public static String getErrorText(Object binding) {
		// Just get the expression string that we used to key the binding
		if(binding instanceof ValueBinding) {
			return ((ValueBinding)binding).getExpressionString();
		}else
		if(binding instanceof MethodBinding) {
			return ((MethodBinding)binding).getExpressionString();
		}
		return null;
	}

	/**
	 * Returns null unless the binding is a ValueBindingEx or MethodBindingEx carrying a component.
	 * For an event handler, its parent is returned, so the error names the control the handler
	 * sits in.
	 */
	public static UIComponent getErrorComponent(Object binding) {
		if(binding instanceof ValueBindingEx) {
			UIComponent component = ((ValueBindingEx)binding).getComponent();
			if(component!=null) {
				return component;
			}
		}
		if(binding instanceof MethodBindingEx) {
			UIComponent component = ((MethodBindingEx)binding).getComponent();
			if(component!=null) {
				// If it comes from an event handler, then ignore the event handler and take its parent
				if(isEventHandler(component.getClass())) {
					return component.getParent();
				}
				return component;
			}
		}
		return null;
	}

    /**
     * Returns "" rather than null when no component is found.
     */
    public static String getErrorComponentId(Object binding) {
    	UIComponent component = getErrorComponent(binding);
    	if(component!=null) {
    		return component.getId();
    	}
    	return "";
    }

    /**
     * For a method binding held by an event handler, the result is the event name, not a property.
     */
    public static String getErrorPropertyId(Object binding) {
		if(binding instanceof ValueBindingEx) {
			return getPropertyFromSourceId( ((ValueBindingEx)binding).getSourceReferenceId() );
		}
		if(binding instanceof MethodBindingEx) {
			UIComponent component = ((MethodBindingEx)binding).getComponent();
			if(component!=null) {
				// If it comes from an event handler, then return the event name
				if(isEventHandler(component.getClass())) {
					return getEventFromHandler(component);
				}
				return getPropertyFromSourceId( ((MethodBindingEx)binding).getSourceReferenceId() );
			}
		}
		return null;
    }
    
    /**
     * Matched by exact class name, so a subclass of the handler does not count.
     */
    private static boolean isEventHandler(Class c) {
    	return StringUtil.equals(c.getName(),"com.ibm.xsp.component.xp.XspEventHandler");
    }
    /**
     * Any failure, including a missing getEvent method, gives null.
     */
    private static String getEventFromHandler(UIComponent eventHandler) {
    	try {
	    	Method m = eventHandler.getClass().getMethod("getEvent",(Class[])null);
	    	if(m==null) {
	    		return null;
	    	}
	    	Object evt = m.invoke(eventHandler,(Object[])null);
	    	if(evt==null) {
	    		return null;
	    	}
	    	return evt.toString();
    	} catch(Throwable t) {
    		// Ignore the error
    	}
    	return null;
    }

    public static String getPropertyFromSourceId(String srcId) {
	    if(StringUtil.isNotEmpty(srcId)) {
		    // Tokenize the path
		    String[] tokens = StringUtil.splitString(srcId, '/');
	    	int size = tokens.length;
	    	// Walk up the tokens from the end
	    	for(int i=size-1; i>=0; i--) {
	    		String token = tokens[i];
	    		// Ignore elements text 
	    		if(token.indexOf("text()") >=0) {
	    			continue;
	    		}
	    		// An attribute: return its name without the '@'
	    		if(token.startsWith("@")) {
	    			return token.substring(1); 
	    		}
	    		// Remove the index
	    		int pos = token.indexOf('[');
	    		if(pos>=0) {
	    			token = token.substring(0,pos);
	    		}
	    		// Remove the namespace prefix
	    		pos = token.indexOf(':');
	    		if(pos>=0) {
	    			token = token.substring(pos+1);
	    		}
	    		// Keep only the part after the first '.'
	    		pos = token.indexOf('.');
	    		if(pos>=0) {
	    			token = token.substring(pos+1);
	    		}
	    		return token;
	    	}
	    }
    	return null; // Not found
    }
    
}
