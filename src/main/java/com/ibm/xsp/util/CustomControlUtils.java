package com.ibm.xsp.util;

import com.ibm.jscript.InterpretException;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSValue;

import java.util.Map;

/**
 * Custom control utils.
 * <p>
 * This class provides a simple cross-lib api to access the properties of the 
 * custom controls.
 * This class is used by the Renderers to access the component properties, 
 * as a complement to the UIComponentBase#getProperty() API that is not
 * defined in the SSJS lib, nor in the Faces lib.
 * </p>
 */
public class CustomControlUtils {
	
	/**
	 * Return a component property.
	 * <p>
	 * This method simply accesses a property object and return it as is.
	 * This doesn't do any casting or any type of behaviour.
	 * </p>
	 */
	public static Object getProperty(Object c, String p, Object defValue) {
		// The default applies only when p is null or c is neither a Map nor an FBSObject; a map
		// without the key returns null, not defValue.
		Object value = defValue;
		if(p!=null) {
			if(c instanceof Map) {
				value = ((Map)c).get(p);
			} else if(c instanceof FBSObject) {
				try {
					value = ((FBSObject)c).get(p);
				} catch (InterpretException e) {
					// Absorbed
				}
			}
		}
		return value;
	}
	
	/**
	 * Property access as a string value.
	 */
	public static String getString(Object c, String p, String defValue) {
		// A null default here lets each typed accessor apply its own default when the value has
		// the wrong type.
		Object value = getProperty(c, p, null);
		if(value instanceof String) {
			return (String)value;
		} else if(value instanceof FBSValue) {
			return ((FBSValue)value).stringValue();
		}
		return defValue;
	}	
	
	/**
	 * Property access as an character value.
	 */
	public static char getCharacter(Object c, String p, char defValue) {
		Object value = getProperty(c, p, null);
		if(value instanceof Character) {
			return ((Character)value).charValue();
		} 
		if(value instanceof String) {
			String s = (String)value;
			if(s.length()>0) {
				// Only the first character is used, so "abc" returns 'a' and an empty string falls
				// through to the default.
				return ((String)value).charAt(0);
			}
		}
		if(value instanceof FBSValue) {
			String s = ((FBSValue)value).stringValue();
			if(s.length()>0) {
				return s.charAt(0);
			}
		}
		return defValue;
	}
	
	/**
	 * Property access as an integer value.
	 */
	public static int getInt(Object c, String p, int defValue) {
		Object value = getProperty(c, p, null);
		if(value instanceof Number) {
			return ((Number)value).intValue();
		} 
		if(value instanceof String) {
			try {
				// A non-numeric string such as "12px" falls back to defValue; a Double such as 3.9
				// becomes 3.
				return Integer.parseInt((String)value);
			} catch(NumberFormatException ex) {}
		}
		if(value instanceof FBSValue) {
			return ((FBSValue)value).intValue();
		}
		return defValue;
	}
}
