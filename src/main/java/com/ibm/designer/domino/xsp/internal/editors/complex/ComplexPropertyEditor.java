/*
 * Provides a text property editor whose dialog button opens the complex property dialog for the
 * edited member's type. callDialog finds the faces definition by the member type's namespace and
 * name. It builds a dialog with no command stack and no existing node, opens it, and returns the
 * original text unchanged.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.swt.data.editors.api.AbstractTextEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;

public class ComplexPropertyEditor extends AbstractTextEditor {

  
    /**
     * Gets the project by adapting the workbench part. getAdapter returns null when the part does
     * not adapt.
     */
    private IDominoDesignerProject getDesignerProject() {
        return(IDominoDesignerProject)getWorkBenchPart().getAdapter(IDominoDesignerProject.class);
    }

    public String callDialog(CompositeEditor editor, String oldVal) {
        Object obj = getContextAttribute();
        // The context attribute is cast to IMember, so any other kind fails here. Its type
        // definition supplies the namespace and name for the lookup.
        IClassDef classDef = ((IMember)obj).getTypeDef();
        FacesRegistry reg = (FacesRegistry)getDesignerProject().getFacesRegistry();
        FacesDefinition def = reg.findDef(classDef.getNamespaceURI(), classDef.getName());
        ComplexPropertyDialogBuilder builder = new ComplexPropertyDialogBuilder(def, getDesignerProject(), null);
        
        Shell shell = editor.getShell();
        ComplexPropertyDialog dialog = builder.createDialog(shell, (Node)getContextObject(), null);
        dialog.open();
        
        return oldVal;
    }

    public String getDialogButtonText(CompositeEditor editor) {
        return null;
    }

    /**
     * The dialog button is always shown, and getDialogButtonText gives null as its label.
     */
    public boolean hasDialogButton(CompositeEditor editor) {
        return true;
    }
}
