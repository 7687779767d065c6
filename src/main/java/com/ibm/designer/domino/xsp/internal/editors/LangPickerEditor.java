/*
 * Read-only combo listing the platform's available locales, with a new LangPickerLookup installed
 * each time the combo is filled.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import org.eclipse.swt.widgets.Control;

/**
 * a combo editor that lists the available locales
 * 
 *
 */
public class LangPickerEditor extends GenericComboPickerEditor {	

	public LangPickerEditor() {
		super();
	}

	public LangPickerEditor(String editorId) {
		super();
	}

	protected void hookLookup(IDominoDesignerProject designerProject, Control control) {
		setLookup(control, new LangPickerLookup());
	}
	
	public boolean isEditable() {
		return false;
	}	
}
