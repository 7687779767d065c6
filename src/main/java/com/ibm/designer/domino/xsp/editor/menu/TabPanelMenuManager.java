/*
 * Tabbed Panel menu whose contents come from the ControlProperties registered for the selected
 * control's XPagesKey. When the selected node is a tabPanel or tabbedPanel tag, or any node whose
 * parent is a tabPanel, the menu is shown, emptied and refilled through fillMenu with the
 * graphical viewer's selected edit parts, shell and command stack. Any other selection leaves the
 * menu as it was.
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

public class TabPanelMenuManager extends AbstractXFComponentMenuManager {
	
	public static final String TABBED_PANEL_MENU_MANAGER_ID = "tabbed.panel.menu.manager"; //$NON-NLS-1$

	public TabPanelMenuManager(IEditorPart editorPart, IMenuManager mainMenu) {
		super(ResourceHandler.getString("TabPanelMenuManager.TabbedPanel"), TABBED_PANEL_MENU_MANAGER_ID); //$NON-NLS-1$
	}

	protected void selectionChanged(Node selectedObject, XPagesKey xfType) {
		if (selectedObject != null
				&& (FormModelUtil.isTag(selectedObject, "tabPanel", FormModelUtil.getNamespaceUri()) || FormModelUtil.isTag(selectedObject, "tabbedPanel", FormModelUtil.getNamespaceUri()) ||
					FormModelUtil.isTag(selectedObject.getParentNode(), "tabPanel", FormModelUtil.getNamespaceUri())
						)) {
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
