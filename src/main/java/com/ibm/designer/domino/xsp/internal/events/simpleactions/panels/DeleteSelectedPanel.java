/*
 * Editor panel for deleting selected entries: a labelled view combo and a labelled "message"
 * confirmation field, plus the simple-actions help context on the parent.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class DeleteSelectedPanel extends SimpleActionPanel {
	public DeleteSelectedPanel(Composite parent) {
		super(parent);
	}

	protected void createContents(Composite parent) {
		createLabel(ResourceHandler.getString("DeleteSelectedPanel.Viewname"), null); //$NON-NLS-1$
		// The view combo is built by the base class, and no attribute name is passed here, unlike
		// the text fields.
		createViewCombo();
		createLabel(
				ResourceHandler
						.getString("DeleteSelectedPanel.Confirmationtext"), null); //$NON-NLS-1$
		createDCCompositeText("message");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
	}
}
