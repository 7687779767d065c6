/*
 * Table menu filled from the ControlProperties registered for the selected control's XPagesKey.
 * The constructor sets the inherited editor and main menu fields and adds this manager to the main
 * menu, so mainMenu must not be null. On a selection whose node is a table, td or tr tag, the menu
 * is shown, cleared and refilled through fillMenu using the graphical viewer's selected edit
 * parts, shell and command stack; other selections leave it unchanged.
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

public class TabletMenuManager extends AbstractXFComponentMenuManager {

	public static final String TABLE_MENU_MANAGER_ID = "table.menu.manager"; //$NON-NLS-1$

	public TabletMenuManager(IEditorPart editorPart, IMenuManager mainMenu) {
		super(ResourceHandler.getString("TabletMenuManager.Table"), TABLE_MENU_MANAGER_ID); //$NON-NLS-1$
		_editorPart = editorPart;
		_mainMenu = mainMenu;
		_mainMenu.add(this);
	}

	protected void selectionChanged(Node selectedObject, XPagesKey xfType) {
		if( selectedObject != null && (FormModelUtil.isTag(selectedObject, "table", FormModelUtil.getNamespaceUri()) || FormModelUtil.isTag(selectedObject, "td", FormModelUtil.getNamespaceUri()) ||
				FormModelUtil.isTag(selectedObject, "tr", FormModelUtil.getNamespaceUri())) ) {
			this.setVisible( true );

			ControlProperties  controlProperties =
			XFacesControlPropertiesRegistry.getInstance().getControlProperties(xfType);
			
			// With no registered properties the menu is shown but keeps its earlier entries.
			if( controlProperties == null ) {
				return;
			}
			
			// Emptied first so entries from a previous selection do not pile up.
			this.removeAll();
			controlProperties.fillMenu(selectedObject, getGraphicalViewer().getSelectedEditParts(), 
					getGraphicalViewer().getControl().getShell(), this,
					getGraphicalViewer().getEditDomain().getCommandStack(), getDesignerProject());
			this.setVisible( true );
		}
	}
}
