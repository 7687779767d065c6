/*
 * Editor panel for deleting attachments: a labelled "names" text field, a "deleteAll" checkbox and
 * a labelled "message" confirmation field, with the simple-actions help context on the parent.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class DeleteAttachmentsPanel extends SimpleActionPanel {
    public DeleteAttachmentsPanel(Composite parent) {
        super(parent);
    }
    
    protected void createContents(Composite parent) {
		createLabel(ResourceHandler.getString("DeleteAttachmentsPanel.Attachmentnames"),null); //$NON-NLS-1$
		createDCCompositeText("names");
		// The checkbox writes "deleteAll" alongside "names"; this panel does not disable either
		// control when the other one is set.
		createDCCompositeCheck("deleteAll",ResourceHandler.getString("DeleteAttachmentsPanel.Deleteallattachments")); //$NON-NLS-1$
		createLabel(ResourceHandler.getString("DeleteAttachmentsPanel.Confirmationtext"),null); //$NON-NLS-1$
		createDCCompositeText("message");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }

}
