/*
 * Text editor for a file name that validates its input with FileNameValidator and adds a browse
 * button opening the platform file dialog. The button image switches to a high-contrast version
 * when the system runs in high contrast.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.validators.FileNameValidator;
import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;

public class FilePicker extends AbstractTextEditor {

	public FilePicker() { 
		this(null); 
	} 

	public FilePicker( String id ) { 
		super( new FileNameValidator() ); 
	} 

	

	public boolean hasDialogButton( CompositeEditor parent ) { 
		return true;
	} 

	public String callDialog( CompositeEditor parent, String current ) { 
		// The dialog opens in the directory named by the user.home system property. On
		// confirmation only the chosen file's name is returned, without its directory, so picking
		// docs/a.txt gives "a.txt".
		FileDialog dialog = new FileDialog(parent.getShell()); 
		dialog.setText(ResourceHandler.getString("FilePicker.Searchforfiles"));
		dialog.setFilterPath(getDefaultFileHomeDirectory());
		if (dialog.open()!=null) {
			return dialog.getFileName();
		}
		// Cancelling returns current, so the existing value is kept.
		return current;
	} 

	private String getDefaultFileHomeDirectory() {
		return System.getProperty("user.home");
	}

	public Image getDialogButtonImage( CompositeEditor parent ) { 
		// SWTACCUtils.isHighContrast picks the high-contrast browse image; otherwise the standard
		// one is used.
		if (SWTACCUtils.isHighContrast()) {
			return CompositeEditor.IMG_BROWSEBUTTON_HC.getImage(); 
		} 
			return CompositeEditor.IMG_BROWSEBUTTON.getImage(); 
	}

	public String getDialogButtonAltText( CompositeEditor parent ) { 
		return ResourceHandler.getString("FilePicker.Browse");
	} 

}
