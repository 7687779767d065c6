/*
 * Text property editor with a browse button that opens the image chooser for the current Designer
 * project and writes the chosen image path back as the value. callDialog resolves the project
 * first from the workbench part and then from data on the parent controls. It passes the project
 * and the placeholder flag to ChooseImageDialog. The button shows the high-contrast browse image
 * when that display mode is on.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ui.controls.image.ChooseImageDialog;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;

public class ImagePickerEditor extends AbstractTextEditor {
	
	/**
	 * Passed to ChooseImageDialog; it stays false unless the boolean constructor is used.
	 */
	private boolean supportsPlaceHolder=false;
	
	public ImagePickerEditor() {
		super();
	}
	
	public ImagePickerEditor(String editorId) {
		super();
	}
	
	public ImagePickerEditor(IValidator validator) {
		super(validator);
	}

	/**
	 * Delegates to the validator constructor with no validator, then stores the placeholder flag.
	 */
	public ImagePickerEditor(boolean supportsPlaceHolder){
		this((IValidator)null);
		this.supportsPlaceHolder = supportsPlaceHolder;
	}

	public boolean hasDialogButton(CompositeEditor editor) {
		return true;
	}
    
    public String callDialog(CompositeEditor editor, String currentValue)
    {
		IDominoDesignerProject designerProject = getDesignerProject(editor);
		// Without a project the chooser cannot be built, so the user is alerted and the current
		// value is returned unchanged.
		if( designerProject == null ) {
			// Display an alert but don't cause an exception.
			MessageDialog.openConfirm(editor.getShell(), ResourceHandler.getString("ImagePickerEditor.Error"), //$NON-NLS-1$
					ResourceHandler.getString("ImagePickerEditor.Noprojectavailable")); //$NON-NLS-1$
			return currentValue;
		}
		
		ChooseImageDialog dialog = new ChooseImageDialog(editor.getShell(), designerProject, supportsPlaceHolder);
		
		int rc = dialog.open();
		if (rc==Window.OK) {
			return dialog.getSelectedImageFilePath();
		}
		// Cancelling or closing the chooser returns the value unchanged, so the property is not
		// edited.
		return currentValue;
    }

    public Image getDialogButtonImage(CompositeEditor editor) {
    	if(SWTACCUtils.isHighContrast())
    		return CompositeEditor.IMG_BROWSEBUTTON_HC.getImage();
    	return CompositeEditor.IMG_BROWSEBUTTON.getImage();
    }
    
    public String getDialogButtonAltText(CompositeEditor editor) {
    	return ResourceHandler.getString("ImagePickerEditor.Launchimagechooserdialog");   //$NON-NLS-1$
    }

    /**
     * Returns null when the workbench part does not adapt to a project and neither the given
     * control nor any of its ancestors holds one under the project data key.
     */
    private IDominoDesignerProject getDesignerProject(Control control) {
		IDominoDesignerProject designerProject = null;
    	
    	// Check for adaptable IDominoDesignerProject
		IWorkbenchPart part = getWorkBenchPart();
		if (part!=null) {
			designerProject = (IDominoDesignerProject) 
				part.getAdapter(IDominoDesignerProject.class);
		}

		// if it cannot be adapted, then attempt to find it in using the parent controls
		if(designerProject == null) {
			Control current = control;
			while (current!=null) {
				Object project = current.getData("com.ibm.workplace.designer.attributes.designer.project"); //$NON-NLS-1$
				if (project instanceof IDominoDesignerProject) {
					designerProject = (IDominoDesignerProject) project;
					break;
				}
				current = current.getParent();
			}
		}
		return designerProject;
	}
}
