/*
 * Finds the XspOutputLabel whose for attribute names a component's id, searching only inside the
 * nearest NamingContainer at or above that component.
 */
package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.xp.XspOutputLabel;

import java.util.Iterator;

import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;

public class FacesUtilExtsn {
	
	public static UIComponent getLabelFor(UIComponent component) {
		if(component ==null){
			return null;
		}
		final String id = component.getId();
		if( StringUtil.isNotEmpty(id) ) {
			UIComponent comp = component;
			while( comp!=null ) {
				// Only the first naming container found is searched; if the component is itself
				// one, the search runs inside it.
				if(comp instanceof NamingContainer) {
					return _findLabelFor(comp, id);
				}
				comp = comp.getParent();
			}
		}
		return null;
	}

	private static UIComponent _findLabelFor(UIComponent component, String id) {
		
		if (component.getChildCount() > 0 || component.getFacetCount()>0) {
			Iterator<UIComponent> it = TypedUtil.getFacetsAndChildren(component);
			// See if there is a label pointing to this id...
			while (it.hasNext()) {
				UIComponent comp = it.next();
				if(comp instanceof XspOutputLabel) {
					if( StringUtil.equals((((XspOutputLabel)comp).getFor()), id) ) {
						return comp;
					}
				}
				// The recursion stops at nested naming containers, so labels inside them are not
				// matched; the first match in facet-and-child order wins.
				if(!(comp instanceof NamingContainer)) {
					UIComponent result = _findLabelFor(comp, id);
					if(result!=null) {
						return result;
					}
				}
			}
		}
		return null;
	}	

}
