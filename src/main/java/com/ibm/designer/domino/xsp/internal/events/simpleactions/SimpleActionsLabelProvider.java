/*
 * Supplies the icon and text for each row of a two-column table of simple-action elements. Column
 * 0 shows an icon and the element's name, and column 1 shows its arguments. The icon lookup uses
 * the faces registry given to setRegistry, so that call should come before rows are drawn. The
 * listener and dispose methods do nothing, and isLabelProperty returns false for every property.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.internal.events.simpleactions.uimodel.SimpleActionElement;
import com.ibm.designer.domino.xsp.util.XSPIconRegistry;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XFacesKeyUtil;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class SimpleActionsLabelProvider implements ITableLabelProvider { 

	private FacesRegistry _registry; 
	
	public void setRegistry( FacesRegistry registry ) { 
		_registry = registry; 
	}

	public Image getColumnImage(Object node, int columnIndex) {
		if( node instanceof SimpleActionElement && columnIndex==0 ) { 
			SimpleActionElement e = (SimpleActionElement)node ;
			XPagesKey key = null ;
			// The root element has no element key of its own, so it uses the "actionGroup" key in
			// the form namespace; every other row keys off its DOM element.
			if( e.isRoot() ) { 
				key = new XPagesKey(FormModelUtil.getNamespaceUri(),"actionGroup"); 
			} else { 
				key = XFacesKeyUtil.getKeyForNode( e.getElement() ) ;
			}
			return XSPIconRegistry.getInstance().getSmallIcon( key, true, _registry ) ;
		}
		return null;
	}

	public String getColumnText(Object node, int columnIndex) {
		// Unlike getColumnImage, there is no type check here, so every row must be a
		// SimpleActionElement; column indexes other than 0 and 1 give null.
		SimpleActionElement pe = (SimpleActionElement)node ;
		if( columnIndex == 0 ) { 
			return pe.getName() ;
		}
		if( columnIndex == 1 ) { 
			return pe.getArguments() ;
		}
		return null;
	}

	public void addListener(ILabelProviderListener listener) {
	}
	public void dispose() {
	} 
	public boolean isLabelProperty(Object element, String property) {
		return false ;
	}
	public void removeListener(ILabelProviderListener listener) {
	}
	
}
