/*
 * Gathers toolbar actions from the control properties registry and the text actions into one list,
 * then adds them, after a delete action, to a toolbar manager. init binds the project, viewer and
 * part and replays the viewer's current selection. selectionChanged resolves each selection to one
 * DOM node and passes it, with the style attribute, to every action. dispose empties the list and
 * drops the delete action.
 */
package com.ibm.designer.domino.xsp.editor;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.actions.TextActionGroup;
import com.ibm.designer.domino.xsp.actions.XSPDeleteAction;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.utils.SelectionUtil;
import com.ibm.etools.xve.editor.IXMLStructuredSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.gef.EditPartViewer;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionGroup;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

public class XFacesEditorActionGroup extends ActionGroup  implements ISelectionChangedListener {
	private EditPartViewer _viewer = null;
	private IDominoDesignerProject _designerProject = null;
	
	private ArrayList<XSPEditorToolBarBaseAction> _toolBarItems = new ArrayList<XSPEditorToolBarBaseAction>();
	private IWorkbenchPart _wbPart = null;
	
	/**
	 * Uses the part given to init when there is one, and otherwise falls back to the inherited
	 * lookup.
	 */
	private XSPDeleteAction _deleteAction =  new XSPDeleteAction(){
		protected IWorkbenchPart getWorkbenchPart()
		{
			if (_wbPart != null)
				return _wbPart;
			return super.getWorkbenchPart();
		}
	};
	
	/**
	 * Constructor
	 */
	public XFacesEditorActionGroup() {
		// Entries whose getToolBarContribution returns null are skipped; the list follows the
		// registry iterator's order and is then handed to TextActionGroup.fillToolbarItems.
		XFacesControlPropertiesRegistry reg = XFacesControlPropertiesRegistry.getInstance();
		Iterator it = reg.getControlPropertiesIterator();
		if (it != null)
		{
			while (it.hasNext()){
				Map.Entry<String, ControlProperties> d =  (Map.Entry<String, ControlProperties>)it.next();
				XSPEditorToolBarBaseAction action = d.getValue().getToolBarContribution();
				if (action != null)
					_toolBarItems.add(action);				
			}
		}
		TextActionGroup xspTxtActiongroup = new TextActionGroup();
		xspTxtActiongroup.fillToolbarItems(_toolBarItems);
	}
	/**
	 * Init the action context and the list of toolbar items with the correct designer project
	 * 
	 * @param project
	 */	
	public void init(IDominoDesignerProject project, EditPartViewer viewer, IWorkbenchPart part){
		_viewer = viewer;
		_designerProject = project;

		int size = _toolBarItems.size();
		_wbPart =  part;
		for (int i=0; i<size; i++)
			_toolBarItems.get(i).update(_designerProject, _viewer);
		// Replays the current selection so the actions reflect it at once instead of waiting for
		// the next event; a selection that is not XML is not replayed.
		if (_viewer != null) {
			Object selectionObject = _viewer.getSelection();
			if (selectionObject instanceof IXMLStructuredSelection) {
				selectionChanged(new SelectionChangedEvent(_viewer, (ISelection) selectionObject));
			} 
		}


	}
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = event.getSelection();
		boolean validSelection = false;
		int size = _toolBarItems.size();
		if (selection instanceof IXMLStructuredSelection) {
			IXMLStructuredSelection xmlSelection = (IXMLStructuredSelection) selection;
			Range xmlRange = xmlSelection.getRange();
			Node xmlNode = null;
			// The node comes from the range start, lifted from a text node to its parent. Without
			// a range it is the focused node, and otherwise the first item of the node list, which
			// may itself be null.
			if (xmlRange != null) {
				xmlNode = xmlRange.getStartContainer();
				if (xmlNode != null && xmlNode.getNodeType() == Node.TEXT_NODE){
					xmlNode = xmlNode.getParentNode();
				}
			} else if (xmlSelection.getFocusedNode() != null){
				xmlNode = xmlSelection.getFocusedNode();
			} else {
				NodeList nodeList = xmlSelection.getNodeList();
				if (nodeList != null)
					xmlNode = nodeList.item(0);
			}
			if (xmlNode != null){
				validSelection = true;
				// Style is read from the range's common attributes, not from xmlNode, and a
				// missing value becomes an empty string.
				String style = (String)SelectionUtil.getCommonAttributes(xmlRange, "style").get("style"); //$NON-NLS-1$ //$NON-NLS-2$
				style = StringUtil.getNonNullString(style);
				for (int i=0; i<size; i++){
					_toolBarItems.get(i).updateSelection(xmlNode);
					_toolBarItems.get(i).updateStyleAttribute(style);
				}
			}
		}
		// A selection that is not XML, or that resolves to no node, clears the selection on every
		// action with null; style is left as last set.
		if (!validSelection)
			for (int i=0; i<size; i++){
				_toolBarItems.get(i).updateSelection(null);
			}
	}
	
	/**
	 * Add the contribution items to the toolbars
	 * 
	 * @param tbm
	 */
	public void addToToolBars(IToolBarManager tbm){
		int size = _toolBarItems.size();
		
		// The delete action goes first so it comes before the contributed items; after dispose it
		// is null and skipped.
		if (_deleteAction != null)
			tbm.add(_deleteAction);
		for (int i=0; i<size; i++)
			 tbm.add(_toolBarItems.get(i));
	}
	public void dispose() {
		_viewer = null;
		_designerProject = null; 
		if (_toolBarItems != null)
			_toolBarItems.clear();
		// A fresh empty list keeps the size-based loops working if selectionChanged or
		// addToToolBars runs after dispose.
		_toolBarItems = new ArrayList<XSPEditorToolBarBaseAction>();
		_wbPart = null;
		_deleteAction = null;
		super.dispose();
	}
}
