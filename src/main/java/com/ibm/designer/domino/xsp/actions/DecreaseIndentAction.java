/*
 * Toolbar action that shrinks the left margin. runMainAction builds a ChangeLeftMarginCommand with
 * false, the mirror of IncreaseIndentAction's true, and passes it to EditorUtils.executeCommand
 * with a null second argument. The constructor sets the label, the tooltip and
 * accessibility-adjusted icons.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.commands.ChangeLeftMarginCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.editor.XSPEditorToolBarBaseAction;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.w3c.dom.Node;

public class DecreaseIndentAction extends XSPEditorToolBarBaseAction {

    public DecreaseIndentAction() {
        super();
        setText(ResourceHandler.getString("DecreaseIndentAction.DecreaseIndent"));

        // The plugin icon is routed through the accessibility helper before use, and the result
        // also serves as the base for the disabled image.
        ImageDescriptor img = SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin
                .getImageDescriptor("icons/decreaseIndent.gif"));
        setImageDescriptor(img);
        ImageDescriptor dimg = SWTACCUtils.getAccessibleDisabledImageDescriptor(img);
        // A disabled image is installed only when the helper returns a different descriptor
        // object. If it returns the same one, the disabled image stays unset.
        if( dimg != img ) {
            setDisabledImageDescriptor(dimg);
        }
        setToolTipText(ResourceHandler.getString("DecreaseIndentAction.DecreaseIndent.1"));
    }

    
    protected void runMainAction() {
        // false selects the decrease direction; each run builds a new command.
        ChangeLeftMarginCommand cmd = new ChangeLeftMarginCommand(false);
        EditorUtils.executeCommand(cmd, null);
    }

    
    public void updateSelection(Node selectedNode) {
        
    }

    
    public void update(IDominoDesignerProject designerProject, EditPartViewer viewer) {
        
    }
}
