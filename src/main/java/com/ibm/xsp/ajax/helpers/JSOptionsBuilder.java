package com.ibm.xsp.ajax.helpers;

import com.ibm.commons.util.Converter;
import com.ibm.commons.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * Build Javascript options column separated in the parameter passed to a Javascript.
 * Typical JSON syntax looks like:
 *      varName: varValue,
 *      varName: "varValue string with double quote",
 *      varName: 'varValue string with single quote',
 *      varName: varValue,
 *      // This comment should be at the end of the list, because comma in js variable.
 *      varName: varValue
 */ 
public class JSOptionsBuilder {
    /**
     * Both maps share the same keys. add and remove change them together, so toString always finds
     * a quote flag for every name.
     */
    private Map    parameters      = new HashMap(); // String, String
    private Map    parameterQuotes = new HashMap(); // String, boolean
    
    public JSOptionsBuilder() {
    }
    
    /*
     * Add a Javascript parameter to the list. The boolean value will define whether
     * the value should be quoted around double quote or not.
     */
    public JSOptionsBuilder add(String name, String value, boolean quoted) {
        // A null or empty name is ignored, and this builder is returned either way so calls can be
        // chained.
        if (StringUtil.isNotEmpty(name)) {
            // The value can be an empty string, but not a null
            if(value!=null) {
	            parameters.put(name, value);
	            // The flag is stored as a string and parsed back in toString.
	            parameterQuotes.put(name, Converter.formatBoolean(quoted));
            }
        }
        return this;
    }
    
    /*
     * Remove a Javascript parameter from the list
     */
    public JSOptionsBuilder remove(String name) {
        if (StringUtil.isNotEmpty(name)) {
            parameters.remove(name);
            parameterQuotes.remove(name);
        }
        return this;
    }
        
    /**
     * Entries come out in HashMap order, not in the order they were added. Every entry ends with a
     * newline, and all but the last also get a comma. For example, a=1 unquoted and b=x quoted
     * give "a: 1,\nb: "x"\n", or the same two entries the other way round. An empty builder gives
     * "".
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        Iterator it = parameters.keySet().iterator();
        while(it.hasNext()) {
            String pname = (String)it.next();
            String pval  = (String)parameters.get(pname);
            boolean used = Converter.parseBoolean((String)parameterQuotes.get(pname));
            result.append(pname).append(": ");
            if(used) {
                // The value goes between the double quotes exactly as stored.
                result.append("\"").append(pval).append("\"");
            } else {
                result.append(pval);
            }
            if(it.hasNext()) {
                result.append(",");
            }
            result.append("\n");
        }
        return result.toString();
    }
}
