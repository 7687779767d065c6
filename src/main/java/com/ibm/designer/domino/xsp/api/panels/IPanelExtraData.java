/*
 * Read-only context for a property panel: the node being edited, its document, the active and
 * hosting workbench parts, and the project.
 */
package com.ibm.designer.domino.xsp.api.panels;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;

import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 *
 *  Full information about this xpage.
 *
 */

public interface IPanelExtraData {

	public Node getNode();
	public Document getDocument();
	public IWorkbenchPart getWorkbenchPart();
	public IWorkbenchPart getHostWorkbenchPart();
	public DesignerProject getDesignerProject();
	
}
