package com.ibm.xsp.model.xml;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;

/**
 * XML namespace prefix/URI pair.
 * <p>
 * This class implements the state holder API in order to encapsulate the
 * state of the instance.
 * </p>
 */
public class XmlNamespaceUri implements StateHolder {
    
	private String _prefix;
	private String _uri;
	
	public XmlNamespaceUri() {
	}
	public XmlNamespaceUri(String prefix, String uri) {
        _prefix = prefix;
        _uri = uri;
	}
	public String getPrefix() {
		return _prefix;
	}
	public void setPrefix(String prefix) {
		_prefix = prefix;
	}
	public String getUri() {
		return _uri;
	}
	public void setUri(String uri) {
		_uri = uri;
	}

	// State holder
	private boolean _transientFlag;
	
	public boolean isTransient() {
		return _transientFlag;
	}
	public void setTransient(boolean transientFlag) {
		this._transientFlag = transientFlag;
	}
	/**
	 * A transient instance saves null. Otherwise the state is [prefix, uri], the order
	 * restoreState reads.
	 */
	public Object saveState(FacesContext context) {
		if(isTransient()) {
			return null;
		}
		Object[] state = new Object[2];
		state[0] = _prefix;
		state[1] = _uri;
		return state;
	}
	/**
	 * A transient instance ignores the given state and keeps its current prefix and URI.
	 */
	public void restoreState(FacesContext context, Object stateObj) {
		if(isTransient()) {
			return;
		}
		Object[] state = (Object[])stateObj;
		_prefix = (String)state[0];
		_uri = (String)state[1];
	}
}
