/*
 * View menu filled from the ControlProperties registered for the selected control's XPagesKey.
 * When the selected node is a viewPanel, viewColumn or viewColumnHeader tag, the menu is shown,
 * emptied and refilled through fillMenu with the graphical viewer's selected edit parts, shell and
 * command stack. Any other selection leaves the menu untouched.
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

public class ViewPanelMenuManager extends AbstractXFComponentMenuManager {
	
	public static final String VIEW_PANEL_MENU_MANAGER_ID = "view.panel.menu.manager"; //$NON-NLS-1$

	public ViewPanelMenuManager(IEditorPart editorPart, IMenuManager mainMenu) {
		super(ResourceHandler.getString("ViewPanelMenuManager.View"), VIEW_PANEL_MENU_MANAGER_ID); //$NON-NLS-1$
	}

	protected void selectionChanged(Node selectedObject, XPagesKey xfType) {
		if (selectedObject != null
				&& (FormModelUtil.isTag(selectedObject, "viewPanel", FormModelUtil.getNamespaceUri()) || FormModelUtil.isTag(selectedObject, "viewColumn", FormModelUtil.getNamespaceUri()) || FormModelUtil.isTag(selectedObject, "viewColumnHeader", FormModelUtil.getNamespaceUri()))) {
			this.setVisible(true);
			
			ControlProperties  controlProperties =
			XFacesControlPropertiesRegistry.getInstance().getControlProperties(xfType);
			
			// With no registered properties the menu is shown but keeps whatever entries it held
			// before.
			if( controlProperties == null ) {
				return;
			}
			
			// Emptied first so entries from a previous selection do not pile up.
			this.removeAll();
			controlProperties.fillMenu(selectedObject, getGraphicalViewer().getSelectedEditParts(), 
					getGraphicalViewer().getControl().getShell(), this,
					getGraphicalViewer().getEditDomain().getCommandStack(), getDesignerProject());

			this.setVisible(true);
		}
	}
}
