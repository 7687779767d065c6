/*
 * Binds one palette entry's check state in a CheckboxTreeViewer to a boolean preference whose key
 * is built from the control's namespace URI and tag name. load copies the stored or default value
 * into the tree's check mark. getWidgetStringValue reads the mark back as "true" or "false" for
 * saving.
 */
package com.ibm.designer.domino.ide.preferences;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.preferences.PreferenceWidget;
import com.ibm.designer.domino.xsp.internal.XSPControlPaletteControl;
import com.ibm.xsp.registry.FacesDefinition;

import java.util.HashMap;

import org.eclipse.jface.viewers.CheckboxTreeViewer;

public class PalettePreferenceWidget extends PreferenceWidget {
	
	private XSPControlPaletteControl control;
	private CheckboxTreeViewer treeViewer;
	
	public PalettePreferenceWidget(CheckboxTreeViewer parent, XSPControlPaletteControl ctrl) {
		treeViewer = parent;
		control = ctrl;
		// prefMgr must be set before the key is computed, because getPalettePrefKey returns an
		// empty key when prefMgr is null.
		prefMgr = DominoPreferenceManager.getInstance();
	    preferenceKey = getPalettePrefKey(control.getDefinition());
	    initExtraProps();
	}
	   
	protected void initExtraProps() {
        FacesDefinition fd = control.getDefinition();
		extraProps = new HashMap<>();
		// The namespace and tag name identify which palette control this preference belongs to.
		extraProps.put("control.namespace", fd.getNamespaceUri()); //$NON-NLS-1$
		extraProps.put("control.tag.name", fd.getTagName()); //$NON-NLS-1$
	
	}

	public void load(boolean useDefault) {
		// getNonNullString turns a missing value into a string before isTrue checks it.
		boolean prefOn = isTrue(StringUtil.getNonNullString(prefMgr.getValue(preferenceKey, useDefault)));
		treeViewer.setChecked(control, prefOn);
	}

	protected String getWidgetStringValue(){
		return (Boolean.toString(treeViewer.getChecked(control)));
	}
	
	private String getPalettePrefKey(FacesDefinition fd) {
		return (prefMgr != null) ? prefMgr.getPalettePrefKey(fd.getNamespaceUri(), fd.getTagName()) : "";
	}
	
}
