/*
 * Base property that carries a name, its library fragment, required and attribute flags, a since
 * value and extension values keyed by id. Name and file are fixed at construction.
 */
package com.ibm.xsp.registry;

import java.util.HashMap;
import java.util.Map;

/**
 * Base implementation for a {@link FacesProperty}.
 */
public abstract class AbstractFacesProperty implements FacesProperty {

    private final String _name;
    private final FacesLibraryFragment _file;
    private boolean _required;
    private boolean _attribute;
    private String _since;

    // extensions
    private Map<String,Object> _extensions;

    public AbstractFacesProperty(FacesLibraryFragment file, String name) {
        // Unlike a definition, the file is not checked for null here.
        this._file = file;
        this._name = name;
    }

    public boolean isRequired() {
        return _required;
    }

    public void setRequired(boolean required) {
        this._required = required;
    }

    public boolean isAttribute() {
        return _attribute;
    }
    public void setAttribute(boolean b) {
        _attribute = b;
    }
    
    public Object getExtension(String id) {
        if(_extensions==null) {
            return null;
        }
        return _extensions.get(id);
    }
    public void setExtension(String id,Object value) {
        // Created on the first set, so a property without extensions holds no map and getExtension
        // gives null.
        if(_extensions==null) {
            _extensions=new HashMap<String,Object>(1);
        }
        _extensions.put(id,value);
    }

	/** 
	 * @return the version since the property was added.
	 */
	public String getSince() {
		return _since;
	}

	public void setSince(String since) {
		_since = since;
	}
	public String getName() {
		return _name;
	}
	public FacesLibraryFragment getFile() {
		return _file;
	}

}
