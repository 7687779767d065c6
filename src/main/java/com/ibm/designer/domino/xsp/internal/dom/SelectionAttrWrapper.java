package com.ibm.designer.domino.xsp.internal.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * AttrWrapper whose value is always set on the owner element.
 * 
 */
public class SelectionAttrWrapper extends AttrWrapper
         {
    	
	/**
	 * Like AttrWrapper, but setValue casts the owner to Element with no check, so a non-Element
	 * owner throws ClassCastException instead of being ignored.
	 */
	public SelectionAttrWrapper(Node owner, String name) {
		super(owner, name);
	}
	
	public void setValue(String value) throws DOMException {
	        Element owner = getOwnerElement();
	        owner.setAttribute(getName(), value);
	    }
}
