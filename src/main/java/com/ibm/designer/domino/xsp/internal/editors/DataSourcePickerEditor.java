/*
 * Offers, as combo choices, the names of the objects published for the element currently bound to
 * the editor. getComboValues asks PublishedUtil to fill a map for that node within the designer
 * project, then copies each entry's name into an array. hookLookup wraps that array in a
 * StringLookup for the control.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.PublishedUtil;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DataSourcePickerEditor extends GenericComboPickerEditor {
	
	public DataSourcePickerEditor() {
		this(null);
	}

	public DataSourcePickerEditor(String id) {
	}



	protected String[] getComboValues() { 
		Object content = DCUtils.findDataNodeBinding(getParent(), false).getDataNode().getCurrentObject();
		// Returns null when the bound object is not a DOM Element, when no designer project is
		// found, or when the lookup throws DesignerProjectException.
		if(content instanceof Element && getDesignerProject(getParent()) != null){
			Map pubMap = new HashMap();
			try {
				PublishedUtil.getAllPublishedObjects(pubMap, (Node)content, (DesignerProject)getDesignerProject(getParent()), false);
			
				// The array is sized from the map, and names are filled in HashMap value order, so
				// the choices are not sorted.
				String[] xpAllId = new String[pubMap.size()];
				int i = 0;
				for (Iterator iter = pubMap.values().iterator(); iter.hasNext();) {
					IScriptData.PublishedObject pubObject = (IScriptData.PublishedObject) iter.next();
					xpAllId[i++] = pubObject.getName();
				}
				return xpAllId;
			
			} catch (DesignerProjectException e) {
				return null;
			}
		}else {
			return null;	
		}
			
		
	}
	
    @Override
    protected void hookLookup(IDominoDesignerProject project, Control control) {
        // The values are computed each time a lookup is hooked, not cached.
        setLookup(control, new StringLookup(getComboValues()));
    }
	
}
