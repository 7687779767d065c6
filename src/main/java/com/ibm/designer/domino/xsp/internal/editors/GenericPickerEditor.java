package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A editor which launches a dialog and then displays the value in the UI.
 * 
 *
 */
public abstract class GenericPickerEditor extends AbstractTextEditor {
	
	private CompositeEditor _parent;
	

	public boolean hasDialogButton(CompositeEditor editor) {
		return true;
	}
    
    /**
     * Records the editor before the lookup, because getDialogSelection in subclasses reads it
     * through getParent().
     */
    public String callDialog(CompositeEditor editor, String currentValue)
    {
		_parent = editor;
		IDominoDesignerProject designerProject = getDesignerProject(_parent);
		if( designerProject == null ) {
			// Display an alert but don't cause an exception.
			MessageDialog.openConfirm(editor.getShell(), ResourceHandler.getString("GenericPickerEditor.Error"), //$NON-NLS-1$
					ResourceHandler.getString("GenericPickerEditor.Noprojectavailable")); //$NON-NLS-1$
			// With no project the current value is kept, so the property does not change.
			return currentValue;
		}
    	return getDialogSelection(currentValue);
    }

    public String getDialogButtonText(CompositeEditor editor) {
    	return ""; //$NON-NLS-1$
    }
	
    /**
     * Project lookup order: first the workbench part adapter, then the data on the control's
     * ancestors. It returns null when neither has one.
     */
    protected IDominoDesignerProject getDesignerProject(Control control) {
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

    /**
     * 
     * Launch the dialog and return the selected value. Clients need to implement this
     */
    protected abstract String getDialogSelection(String currentValue);
    
    /**
     * Null until callDialog has run at least once.
     */
    protected CompositeEditor getParent()
    {
    	return _parent;
    }


}
