/*
 * Picker editor that opens NumberFormatPickerDialog with three localized format names (number,
 * currency and percent) and returns the name the user picks.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.jface.window.Window;

public class NumberFormatEditor extends GenericPickerEditor {
	
    /**
     * Resolved once when the class loads, so the labels follow the locale in effect at that time.
     */
    private final static String[] types = new String[]
    {ResourceHandler.getString("NumberFormatEditor.Number"), //$NON-NLS-1$
      ResourceHandler.getString("NumberFormatEditor.Currency"), //$NON-NLS-1$
      ResourceHandler.getString("NumberFormatEditor.Percent") //$NON-NLS-1$
    };

	public NumberFormatEditor(){
		super();
	}

	public NumberFormatEditor(String editorId){
		super();
	}

	protected String getDialogSelection(String currentValue) {
		
		// callDialog sets the parent before it calls this method, so the dialog opens on the
		// editor's shell.
		CompositeEditor parent = getParent();
		NumberFormatPickerDialog dlg = new NumberFormatPickerDialog(parent.getShell());
		dlg.setNumberFormat(getNumberTypes());
		int rc = dlg.open();
		if (rc==Window.OK) {
			return dlg.getSelectedNumberFormat();
		}
		// Cancelling keeps the current value.
		return currentValue;
	}

	protected String[] getNumberTypes() {
		return types;
	}

}
