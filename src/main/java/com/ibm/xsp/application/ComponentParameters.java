/*
 * Keeps a flat map of named values that pages can read and write as a data object, and saves or
 * loads that map as a JSON string. The inner factory makes the JSON library treat this instance
 * itself as the top-level JSON object. Parsing therefore fills the map through setValue, and
 * generating reads it back through getPropertyNames and getValue. Nested objects and arrays use
 * the inherited factory behaviour.
 */
package com.ibm.xsp.application;

import com.ibm.commons.util.EmptyIterator;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.json.JsonException;
import com.ibm.commons.util.io.json.JsonGenerator;
import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.commons.util.io.json.JsonParser;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.model.DataObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ComponentParameters implements Serializable, DataObject {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Created on the first setValue. While it is null, no property has been set, reads return null
     * and property names come back as an empty iterator.
     */
    private HashMap<String, Object> properties;

    public ComponentParameters() {
    }
    
    /**
     * Json factory that maps the root JSON object onto these parameters.
     */
    private class JsonFactory extends JsonJavaFactory {
        @Override
        public Object createObject(Object parent, String property) throws JsonException {
            // A null parent marks the root object. Returning this instance makes the parser
            // deliver top-level members to setProperty below rather than to a new map.
            return parent==null ? ComponentParameters.this : super.createObject(parent,property);
        }
        public void setProperty(Object parent, String property, Object value) throws JsonException {
            if(parent==ComponentParameters.this) {
                ComponentParameters.this.setValue(property,value);                
            } else {
                super.setProperty(parent, property, value);
            }
        }
        public Object getProperty(Object parent, String property) throws JsonException {
            return parent==ComponentParameters.this ? ComponentParameters.this.getValue(property) : super.getProperty(parent, property);
        }
        public boolean isObject(Object parent) throws JsonException {
            // Reporting this instance as an object makes the generator write it as a JSON object
            // and walk its properties.
            return parent==ComponentParameters.this || super.isObject(parent);
        }
        public Iterator<String> iterateObjectProperties(Object parent) throws JsonException {
            return parent==ComponentParameters.this ? getPropertyNames() : super.iterateObjectProperties(parent);
        }
    }

    public Iterator<String> getPropertyNames() {
        return properties!=null ? properties.keySet().iterator() : EmptyIterator.getInstance();
    }

    // =================================================================
    // JSON conversion
    // =================================================================
    
    public String getAsJson() {
        try {
            return JsonGenerator.toJson(new JsonFactory(), this, true);
        } catch(Exception ex) {
            throw new FacesExceptionEx(ResourceHandler.getString("ComponentParameters.ErrorwhilegeneratingJSONstring"),ex);//$NON-NLS-1$
        }
    }
    public void setFromJson(String json) {
        // The map is cleared before parsing, so keys missing from the new JSON do not survive, and
        // a string of only whitespace leaves the parameters empty.
        properties = null;
        if(!StringUtil.isSpace(json)) {
            try {
                // Parsing fills this object as a side effect through the factory, so the return
                // value is not needed. Any failure is rethrown as a faces exception whose message
                // quotes the JSON text.
                JsonParser.fromJson(new JsonFactory(),json);
            } catch(Exception ex) {
                throw new FacesExceptionEx(StringUtil.format(ResourceHandler.getString("ComponentParameters.ErrorwhileparsingJSONstring0"),new Object[]{json}),ex);//$NON-NLS-1$
            }
        }
    }
    
    

    // =================================================================
    // Properties
    // =================================================================
    
    public Object getValue(Object property) {
        if(properties!=null) {
            // The property must be a String, since any other key type fails the cast.
            return properties.get((String)property);
        }        
        return null;
    }
    
    public void setValue(Object property, Object value) {
        if(properties==null) {
            properties = new HashMap<String,Object>();
        }
        properties.put((String)property,value);
    }
    
    public Class<?> getType(Object property) {
        if(properties!=null) {
            // Gives the runtime class of the stored value, so a property holding null reports null
            // just like a missing one.
            Object value = properties.get(property);
            if(value!=null) {
                return value.getClass();
            }
        }    
        return null;
    }
    
    public boolean isReadOnly(Object property) {
        // Every property is writable.
        return false;
    }

}
