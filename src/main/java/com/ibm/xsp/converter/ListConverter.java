/*
 * Splits a submitted string on one separator character into a Vector of strings, and joins a List
 * back into a string with that same character. The separator is the first character of the
 * delimiter property, or a comma when the delimiter is null or empty. Only the delimiter is saved
 * as state.
 */
package com.ibm.xsp.converter;

import com.ibm.commons.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * List converter
 * 
 * This converter can be used to convert a String to a List and vice-versa.
 * The default delimiter is the comma character.
 */
public class ListConverter implements Converter, StateHolder {
    
    private boolean _isTransient;
    private String _delimiter;

    public String getDelimiter() {
        return _delimiter;
    }
    public void setDelimiter(String delimiter) {
        _delimiter = delimiter;
    }

	public Object getAsObject(FacesContext context, UIComponent component, String value) {
        // Splitting uses the single character from getSeparator, not the whole delimiter string.
        String[] strs = StringUtil.splitString(value, getSeparator());
        Vector result = new Vector(strs.length);
        for(int i=0; i<strs.length; i++) {
            result.add(strs[i]);
        }
        return result;
    }

	public String getAsString(FacesContext context, UIComponent component, Object value) {
        if(value instanceof List) {
            char sep = getSeparator();
            StringBuilder result = new StringBuilder();
            Iterator it = ((List)value).iterator();
            while(it.hasNext()) {
                // A separator is added only once something has been appended. Leading null
                // elements therefore get none: [null, "a"] gives "a", while ["a", null, "b"] gives
                // "a,,b".
                if(result.length()>0) {
                    result.append( sep );
                }
                Object o = it.next();
                if(o!=null) {
                    result.append(o.toString());
                }
            }
            return result.toString();
        }
        // Anything that is not a List, including null, renders as an empty string.
        return  "";
	}
	
	private char getSeparator() {
        String delimiter = getDelimiter();
        if(StringUtil.isNotEmpty(delimiter)) {
            return delimiter.charAt(0);
        }
        return ',';
	}

	//
	// State holder
	//
	
	public boolean isTransient() {
		return _isTransient;
	}
	public void setTransient(boolean newTransientValue) {
		this._isTransient = newTransientValue;
	}
	
	public void restoreState(FacesContext context, Object value) {
		Object[] values = (Object[])value;
		_delimiter = (String)values[0];
	}
	public Object saveState(FacesContext context) {
		Object values[] = new Object[1];
		values[0] = _delimiter;
		return values;
	 }

}
