/*
 * Vetoes drag-over operations on the visual editor when the dragged data cannot land on the node
 * under the cursor. handleDragOver first lets the base adapter do its normal drag-over work. It
 * then wraps the project and the target DOM node in an XSPTransferData and asks the transfer
 * whether that data is supported. If it is not, or if the faces registry rejects a data drop on
 * the target element, prohibitDrop clears the operations on the current event.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.internal.dragdrop.EditorDropVisualTargetAdapter;
import com.ibm.etools.xve.internal.dragdrop.XVEDropTargetAdapter;
import com.ibm.etools.xve.viewer.ViewerUtil;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSPDropTargetAdapter extends XVEDropTargetAdapter
{

    /**
     * Project whose faces registry is checked on each drag-over that reaches an element target.
     */
    private IDominoDesignerProject _project = null;

    public XSPDropTargetAdapter( EditPartViewer viewer,
                               Transfer transfer,
                               EditorDropVisualTargetAdapter editorDropVisualTargetAdapter,
                                IDominoDesignerProject project )
    {
        super(viewer, transfer, editorDropVisualTargetAdapter);

        _project = project;
    }

    /**
     * Check that the drop is allowed.
     *
     */
    protected void handleDragOver()
    {
    	Transfer transfer = getTransfer();
        if ( transfer != null )
        {
            super.handleDragOver();

            Node target = ViewerUtil.getNode( getTargetEditPart() );
            XSPTransferData data = new XSPTransferData(_project);
            data.setData(target);
            if ( !transfer.isSupportedType(data))
            {
                prohibitDrop();
            }
            else
            {
            // Non-element targets, such as text nodes, that pass the transfer check keep whatever
            // operation the base adapter set.
            if ( !(target instanceof Element))
                return;

            if ( !FormModelUtil.isDataDropAllowed( _project.getFacesRegistry(), (Element)target ) )
            {
                prohibitDrop();
            }
        }
        }
    }

    private void prohibitDrop()
    {
        // Disable this particular drop operation
        DropTargetEvent dropTargetEvent = getCurrentEvent();
        // Both operations and detail become DROP_NONE so that no drop operation is offered, and
        // the changed event is stored back through setCurrentEvent.
        dropTargetEvent.operations = DND.DROP_NONE;
        dropTargetEvent.detail = DND.DROP_NONE;
        setCurrentEvent( dropTargetEvent );
    }

}
