/*
 * Editor panel for a confirmation action: one labelled text field bound to the "message"
 * attribute, plus the shared simple-actions help context on the parent.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class ConfirmPanel extends SimpleActionPanel {
    public ConfirmPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
		createLabel(ResourceHandler.getString("ConfirmPanel.Confirmationtext"),null); //$NON-NLS-1$
		createDCCompositeText("message");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }
}
