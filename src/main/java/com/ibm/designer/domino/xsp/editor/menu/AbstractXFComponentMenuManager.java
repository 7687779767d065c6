/*
 * Provides the base for a context menu that shows itself only for certain nodes selected in the
 * visual XPages editor. As a selection listener, it hides itself on every change, reduces the
 * selection to a single DOM node, and passes that node with its XPagesKey to the subclass, which
 * decides visibility and fills the items. The editor part and main menu come from
 * updateEditorAndMenu and back the viewer and project lookups.
 */
package com.ibm.designer.domino.xsp.editor.menu;

import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.etools.xve.editor.IXMLStructuredSelection;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public abstract class AbstractXFComponentMenuManager extends MenuManager implements ISelectionChangedListener {

	protected IEditorPart _editorPart = null;
	protected IMenuManager _mainMenu = null;
	
    public AbstractXFComponentMenuManager(String text, String id) {
		super(text, id);
		// A placeholder action is added, and the menu starts hidden until a subclass shows it.
		addItems();
		setVisible(false);
	}

    protected abstract void selectionChanged(Node selectedNode, XPagesKey key);
    
	public void selectionChanged(SelectionChangedEvent event) {
		
		// Hiding first means the menu stays hidden unless the subclass shows it for this node.
		setVisible(false);
		
		ISelection selection = event.getSelection();
		if(selection instanceof IXMLStructuredSelection ) {
			IXMLStructuredSelection selectionEx = (IXMLStructuredSelection)selection;
			Range range = selectionEx.getRange();
			Node node   = null;
			if(range!=null) {
				node = range.getStartContainer();
				// A caret inside text yields a text node, so its parent element is used instead.
				if(node!=null && node.getNodeType()==Node.TEXT_NODE) {
					node = node.getParentNode();
				}
			} else {
				// Without a range, the focused node is used, or else the first node in the list.
				node = selectionEx.getFocusedNode();
				if(node==null) {
					NodeList nl = selectionEx.getNodeList();
					if(nl!=null && nl.getLength()>0)
						node = nl.item(0);
				}
			}
			
			if(node!=null) {
				selectionChanged(node, new XPagesKey(node));	
			}
		}
		
		// _mainMenu must have been set through updateEditorAndMenu before any selection event
		// arrives.
		_mainMenu.updateAll(true);
		updateAll(true);
	}

	protected GraphicalViewer getGraphicalViewer() {
		return (GraphicalViewer)_editorPart.getAdapter(GraphicalViewer.class);
	}
	
	protected IDominoDesignerProject getDesignerProject() {
		return (IDominoDesignerProject)_editorPart.getAdapter(IDominoDesignerProject.class);
	}
	
	public void updateEditorAndMenu(IEditorPart editorPart, IMenuManager mainMenu) {
		_editorPart  = editorPart;
		_mainMenu = mainMenu;
	}

	private final void addItems() {
		add(new Action("dummy"){});
	}

	@Override
	public void dispose() {
		_editorPart  = null;
		super.dispose();
	}

}
