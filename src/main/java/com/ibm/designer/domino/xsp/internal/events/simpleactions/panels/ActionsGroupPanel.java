/*
 * Editor panel for an action group: it holds one script editor bound to the "condition" attribute
 * and attaches the simple-actions help context to the parent.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;

import org.eclipse.swt.widgets.Composite;

public class ActionsGroupPanel extends SimpleActionPanel {
    public ActionsGroupPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
		createScriptEditor("condition");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }
}
