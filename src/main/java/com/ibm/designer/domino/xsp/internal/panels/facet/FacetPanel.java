/*
 * A property layout with one labelled text field that edits the "xp:key" attribute of the selected
 * element. Before the field is created, a computed field named "xp:key" is registered on the
 * layout's data node. That field reads and writes the attribute directly on the DOM Element, and
 * the text control is bound to it by name.
 */
package com.ibm.designer.domino.xsp.internal.panels.facet;

import com.ibm.commons.iloader.node.DataChangeNotifier;
import com.ibm.commons.iloader.node.DataNode;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.swt.data.layouts.PropLayout1;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

public class FacetPanel extends PropLayout1 {

	public FacetPanel(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * addComputedKey must run first so the "xp:key" field exists on the data node before
	 * createDCText binds a text control to that name.
	 */
	protected void createContents(Composite container) {
		addComputedKey();
		createLabel(ResourceHandler.getString("FacetPanel.FacetName"),null); //$NON-NLS-1$
		createDCText("xp:key" , createControlGDFill(1)); //$NON-NLS-1$

	}
	
	private void addComputedKey(){
		//adding computed field for components facet key
		DataNode.ComputedField computedKey = new DataNode.ComputedField("xp:key",0){ //$NON-NLS-1$
    		public boolean isReadOnly() {
    			return false;
    		}
    		// Any object that is not an Element yields null instead of an attribute value.
    		public String getValue(Object obj) throws NodeException{
    			if (obj instanceof Element){
    				return DOMUtil.getAttributeValue((Element)obj, "xp:key"); //$NON-NLS-1$
    			}
    			else
    				return null;
    		}
    		// Objects that are not Elements are ignored, and the change notifier is not used here.
    		public void setValue(Object obj, String value, DataChangeNotifier del) throws NodeException{
    			if (obj instanceof Element){
    				Element element = (Element) obj;
    				element.setAttribute("xp:key", value); //$NON-NLS-1$
    			} 
    		}
    		// Returning false means this field is never flagged for recomputation when other
    		// members or objects change.
    		public boolean shouldRecompute(Object changingObj, Object reference, int loaderHint, IMember member, int memberHint){
    			return false;
    		}
    	};
    	getDataNode().addComputedField(computedKey);
	}

}
