/*
 * Base for combo-box property editors filled from the current Domino Designer project.
 * initControlValue records the composite editor and resolves the project, first by adapting the
 * workbench part and otherwise by walking up the SWT parents for a control holding it as data.
 * Only when a project is found does the subclass install a lookup through hookLookup, after which
 * the current value is shown. With no project an error dialog appears and the combo is left
 * unfilled. doFillCombo reads the project that initControlValue stored, so it relies on that call
 * running first.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.api.AbstractComboEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A editor which creates a combo box that is prefilled.
 * 
 *
 */
public abstract class GenericComboPickerEditor extends AbstractComboEditor {
	
    /**
     * Set by each initControlValue call; it is null until then, or when no project was found.
     */
    private IDominoDesignerProject designerProject;
    private Control combo = null;
	private CompositeEditor _parent;

    public void initControlValue(CompositeEditor editor, String value)
    {
        _parent = editor;
        designerProject = getDesignerProject(editor);
        combo = editor.getEditorControl();
        if(designerProject != null)
        {
         	// The combo is filled before the value is set, so the lookup is in place when the
         	// value is applied.
         	doFillCombo(combo);
         	setComboValue(combo, value);
        }
        else
        {
			MessageDialog.openConfirm(editor.getShell(), ResourceHandler.getString("GenericComboPickerEditor.Error"), //$NON-NLS-1$
					ResourceHandler.getString("GenericComboPickerEditor.Noprojectavailable")); //$NON-NLS-1$
        }
    }
	
    /**
     * Returns null when the workbench part does not adapt to a project and neither the given
     * control nor any ancestor carries one under the project data key.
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
     * Fill the combo box for the contents. Clients need to implement this
     */
    protected abstract void hookLookup(IDominoDesignerProject designerProject, Control control);

	public void doFillCombo(Control control) {
		hookLookup(designerProject, control);
	}
	
    public boolean isEditable() {
        return true;
    }
    
    public boolean isFirstBlankLine() {
        return true;
    }
    
    /**
     * Returns the composite editor from the last initControlValue call, or null before any call.
     */
    protected Control getParent()
    {
    	return _parent;
    }

    public boolean hasDialogButton(CompositeEditor editor) {
    	return false;
    }

}
