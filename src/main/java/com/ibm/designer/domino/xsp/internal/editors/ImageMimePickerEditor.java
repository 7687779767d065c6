/*
 * Combo editor offering a fixed list of seven MIME type strings; the project passed to hookLookup
 * does not change the list.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;

import org.eclipse.swt.widgets.Control;

public class ImageMimePickerEditor extends GenericComboPickerEditor {

	public ImageMimePickerEditor() {
		super();
	}

	public ImageMimePickerEditor(String editorId) {
		super();
	}

	/**
	 * A new array is built on each call, so changing a returned array does not affect later
	 * lookups.
	 */
	protected String[] getComboValues() {
		String[] comboValues = new String[] { "audio/mpeg", //$NON-NLS-1$
				"image/gif", //$NON-NLS-1$
				"image/jpeg", //$NON-NLS-1$
				"text/html", //$NON-NLS-1$
				"text/rtf", //$NON-NLS-1$
				"video/mpeg", //$NON-NLS-1$
				"video/quicktime" //$NON-NLS-1$
		};
		
		return comboValues ;
	}
	
	protected void hookLookup(IDominoDesignerProject designerProject, Control control) {
		setLookup(control, new StringLookup(getComboValues()));
	}
}
