/*
 * Toolbar action that reduces text size. runMainAction builds a ChangeFontSizeCommand with false,
 * the counterpart of EnlargeTextAction's true, and hands it to EditorUtils.executeCommand with a
 * null second argument. The constructor sets the label, the tooltip and accessibility-adjusted PNG
 * icons.
 */
package com.ibm.designer.domino.xsp.actions;

import com.ibm.commons.swt.SWTACCUtils;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.commands.ChangeFontSizeCommand;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.editor.XSPEditorToolBarBaseAction;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.resource.ImageDescriptor;
import org.w3c.dom.Node;

public class ReduceTextAction extends XSPEditorToolBarBaseAction {
    public ReduceTextAction() {
        super();
        setText(ResourceHandler.getString("ReduceTextAction.ReduceText"));
        // The PNG descriptor passes through the accessibility helper, and the result is reused as
        // the input for the disabled variant.
        ImageDescriptor img = SWTACCUtils.getAccessibleImageDescriptor(XFacesEditorPlugin
                .getImageDescriptor("icons/xpeditor/toolbar/tb_16_reduce_text_n.png"));
        setImageDescriptor(img);
        ImageDescriptor dimg = SWTACCUtils.getAccessibleDisabledImageDescriptor(img);
        // The disabled image is installed only when a different descriptor comes back; otherwise
        // it remains unset.
        if (dimg != img) {
            setDisabledImageDescriptor(dimg);
        }
        setToolTipText(ResourceHandler.getString("ReduceTextAction.ReduceText.1"));
    }

    @Override
    protected void runMainAction() {
        // false selects shrinking; each run builds a new command.
        ChangeFontSizeCommand cmd = new ChangeFontSizeCommand(false);
        EditorUtils.executeCommand(cmd, null);
    }

    @Override
    public void updateSelection(Node selectedNode) {
    }

    @Override
    public void update(IDominoDesignerProject currentProject, EditPartViewer viewer) {

    }

}
