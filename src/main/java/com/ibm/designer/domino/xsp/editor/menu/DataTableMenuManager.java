/*
 * Provides a data table context menu that becomes visible when the selected node is a column or
 * dataTable tag in the XPages namespace, and fills its items from the properties registered for
 * that control.
 */
package com.ibm.designer.domino.xsp.editor.menu;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.properties.api.ControlProperties;
import com.ibm.designer.domino.xsp.properties.XFacesControlPropertiesRegistry;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Node;

public class DataTableMenuManager extends AbstractXFComponentMenuManager {

	public static final String DATA_TABLE_MENU_MANAGER_ID = "data.table.menu.manager" ; //$NON-NLS-1$
	
	/**
	 * editorPart and mainMenu are not stored here; updateEditorAndMenu has to supply them before
	 * any selection is handled.
	 */
	public DataTableMenuManager(IEditorPart editorPart, IMenuManager mainMenu) {
		super(ResourceHandler.getString("DataTableMenuManager.DataTable"), DATA_TABLE_MENU_MANAGER_ID); //$NON-NLS-1$
	}

	@Override
	protected void selectionChanged(Node node, XPagesKey xpagesKey) {
		
		if(node!=null && 
		   (FormModelUtil.isTag(node, "column", FormModelUtil.getNamespaceUri()) ||
		   (FormModelUtil.isTag(node, "dataTable", FormModelUtil.getNamespaceUri())))) {
			setVisible(true);
			
			ControlProperties props = XFacesControlPropertiesRegistry.getInstance().getControlProperties(xpagesKey);
			if(props!=null) {
				// Existing items are removed so that fillMenu rebuilds the menu for the current
				// node, using the viewer's selected edit parts, shell and command stack along with
				// the project.
				removeAll();
				props.fillMenu(node, getGraphicalViewer().getSelectedEditParts(), getGraphicalViewer().getControl().getShell(), this, getGraphicalViewer().getEditDomain().getCommandStack(), getDesignerProject());
				setVisible(true);
			}
		}
	}
	
}
