/*
 * Wraps a converter looked up by ID. Each conversion first asks getConverter, which creates the
 * delegate from the application on first use and caches it, then forwards to it. When no converter
 * comes back, the value passes through unchanged. Only the ID is saved as state, so a restored
 * instance rebuilds its delegate on first use.
 */
package com.ibm.xsp.converter;

import javax.faces.component.StateHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

/**
 * Converter that delegates to a converter created from its converter ID.
 */
public class ConverterImpl implements Converter, StateHolder {

    private String _converterId;
    private Converter _converter;
    
    private boolean _transient;

    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        Converter converter = getConverter(context);
        if(converter!=null) {
            return converter.getAsObject(context, component, value);
        }
        // Without a delegate, the submitted string itself becomes the model value.
        return value;
    }

    public String getAsString(FacesContext context, UIComponent component, Object value) {
        Converter converter = getConverter(context);
        if(converter!=null) {
            return converter.getAsString(context, component, value);
        }
        return value.toString();
    }
    
    public String getConverterId() {
        return _converterId;
    }

    public void setConverterId(String converterId) {
        this._converterId = converterId;
    }
    
    /**
     * A null result from createConverter is not cached, so creation is tried again on the next
     * call.
     */
    private Converter getConverter(FacesContext context) {
        if(_converter==null) {
            _converter = context.getApplication().createConverter(_converterId);
        }
        return _converter;
    }
    
    //
    // State holder
    //
	public boolean isTransient() {
		return _transient;
	}
	public void setTransient(boolean newTransientValue) {
		this._transient = newTransientValue;
	}
    public void restoreState(FacesContext context, Object state) {
    	_converterId = (String)state;
    }
    public Object saveState(FacesContext context) {
        return _converterId;
    }
}
