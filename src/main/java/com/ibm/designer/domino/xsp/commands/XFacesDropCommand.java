/*
 * Carries out a move or drop in the visual editor by passing each dragged edit part's DOM node to
 * EditorUtils.dropNode, together with the selection mediator and viewer taken from the command
 * context.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.editpolicies.SimpleDropCommand;
import com.ibm.etools.xve.selection.XMLSelectionMediator;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.Range;

public class XFacesDropCommand extends SimpleDropCommand {
    private ChangeBoundsRequest _req;

    public XFacesDropCommand(ChangeBoundsRequest req) {
        super(req);
        _req = req;
    }

    @Override
    protected void doExecute(Range targetRange) {
        // A null part list ends the command with no change, and edit parts whose model is not a
        // DOM Node are skipped.
        List parts = _req.getEditParts();
        if (parts == null)
            return;
        Iterator iterator = parts.iterator();
        while (iterator.hasNext()) {
            GraphicalEditPart part = (GraphicalEditPart) iterator.next();
            Object model = part.getModel();
            if (model instanceof Node) {
                Node node = (Node) model;
                EditorUtils.dropNode(node, (XMLSelectionMediator) getCommandContext().getAdapter(XMLSelectionMediator.class),
                        (XVEGraphicalViewer) getCommandContext().getAdapter(XVEGraphicalViewer.class));
            }
        }
    }
}
