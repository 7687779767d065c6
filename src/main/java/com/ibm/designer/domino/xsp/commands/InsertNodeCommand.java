/*
 * Inserts a node into the document in one of two modes, chosen by the constructor. In caret mode
 * it uses the editor's drop helper with the viewer's selection mediator. In the other mode it
 * inserts the node under a given parent, before a reference child, and then formats it.
 */
package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewer;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/**
 * This command is used for drag-n-drop of the elements in DesignerPalette/DataPalette views to
 * the WYSIWYG view;
 * 
 */
public class InsertNodeCommand extends AbstractSelectionCommand 
{
    private Node _node;
    private XVEGraphicalViewer _viewer;
    private boolean _deleteRange;

    private boolean _insertAtCaret;
    private Node _parent;
	private Node _childRef;

    /**
     * Caret mode: both node and viewer are required, and the delete flag decides whether a
     * non-empty selection is removed first.
     */
    public InsertNodeCommand(String name, Node node, XVEGraphicalViewer viewer, boolean delete) {
        super(name);
        
        if(node == null)
            throw new NullPointerException("node may not be null"); //$NON-NLS-1$
        if(viewer == null)
            throw new NullPointerException("viewer may not be null"); //$NON-NLS-1$
        _node = node;
        _viewer = viewer;
        _deleteRange = delete;
        _insertAtCaret = true;
    }
    
    public InsertNodeCommand(String name, Node parent, Node node, Node refChild) {
        super(name);

        if (parent ==null || node==null)
            throw new NullPointerException();
        _parent = parent;
        _node = node;
        _childRef = refChild;
        _insertAtCaret = false;
    }

    /**
     * Execute the node being referenced in the command
     */
    @Override
    protected void doExecute() {
    	if (_insertAtCaret) {
    		super.doExecute();
    	}
    	else {
            // A null reference child appends the node after the parent's last child, as DOM
            // insertBefore defines.
            _parent.insertBefore(_node, _childRef);
            
            //format added node
            FormModelUtil.formatNode(_node, getRange());
    	}
    }
    
    protected void doExecute(Range range)
    {
        // With any other viewer type, caret mode does nothing, because the drop helper needs the
        // implementation's selection mediator.
        if(_viewer instanceof XVEGraphicalViewerImpl) {
            // A collapsed range has nothing to delete, so only a real selection is removed and
            // then replaced by the dropped node.
            if(_deleteRange && !range.getCollapsed())
                deleteNodes(range);
            EditorUtils.dropNode(_node, ((XVEGraphicalViewerImpl)_viewer).getSelectionMediator(), _viewer);
        }
    }

    protected void doExecute(NodeList nodelist)
    {}
}
