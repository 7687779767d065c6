/*
 * Toolbar action that widens the left margin. runMainAction builds a ChangeLeftMarginCommand with
 * true, the opposite of DecreaseIndentAction, and passes it to EditorUtils.executeCommand with a
 * null second argument. The constructor sets the label, the tooltip and accessibility-adjusted
 * icons.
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

public class IncreaseIndentAction extends XSPEditorToolBarBaseAction {

    public IncreaseIndentAction() {
        super();
        setText(ResourceHandler.getString("IncreaseIndentAction.IncreaseIndent"));

        // The GIF is wrapped for accessibility first, and the wrapped descriptor is then used both
        // as the icon and as the input for the disabled variant.
        ImageDescriptor img = SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin
                .getImageDescriptor("icons/increaseIndent.gif"));
        setImageDescriptor(img);
        ImageDescriptor dimg = SWTACCUtils.getAccessibleDisabledImageDescriptor(img);
        // The disabled image is set only if the helper produced a different descriptor object;
        // otherwise it stays unset.
        if( dimg != img ) {
            setDisabledImageDescriptor(dimg);
        }
        setToolTipText(ResourceHandler.getString("IncreaseIndentAction.IncreaseIndent.1"));
    }

    
    protected void runMainAction() {
        // true selects the increase direction; each run builds a new command.
        ChangeLeftMarginCommand cmd = new ChangeLeftMarginCommand(true);
        EditorUtils.executeCommand(cmd, null);
    }

    
    public void updateSelection(Node selectedNode) {
    }

    
    public void update(IDominoDesignerProject designerProject, EditPartViewer viewer) {
    }


}
