/*
 * Editor panel for copying selected entries: a labelled view combo followed by a labelled
 * free-text "database" field, with the simple-actions help context attached.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class CopySelectedPanel extends SimpleActionPanel {
    public CopySelectedPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
		//view name
		createLabel(ResourceHandler.getString("CopySelectedPanel.Viewname"),null); //$NON-NLS-1$
		// The view name comes from a combo built by the base class, while the database name is
		// typed as free text.
		createViewCombo();
		//database name
		createLabel(ResourceHandler.getString("CopySelectedPanel.Databasename"),null); //$NON-NLS-1$
		createDCCompositeText("database");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }
}
