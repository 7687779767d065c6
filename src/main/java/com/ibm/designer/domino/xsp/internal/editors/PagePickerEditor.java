/*
 * Editable combo listing the XPages of the current Designer project, using the lookup that
 * DesignElementUtil builds for that project.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.dialog.DesignElementUtil;

import org.eclipse.swt.widgets.Control;

/**
 * A combo that contains all the XPages in the application.
 * 
 *
 */
public class PagePickerEditor extends GenericComboPickerEditor {

	public PagePickerEditor() {
		super();
	}

	public PagePickerEditor(String editorId) {
		super();
	}
	
	protected String getPickerMetaModelId() {
		return "metamodel.xpages";
	}

	protected void hookLookup(IDominoDesignerProject designerProject, Control control) {
		// A new lookup is requested from DesignElementUtil each time the combo is filled.
		setLookup(control, DesignElementUtil.getXPageLookup(designerProject));
	}	

	public boolean isEditable() {
		return true;
	}
}
