/*
 * Editor panel that holds only a client script editor bound to the "script" attribute, with the
 * simple-actions help context set on the parent composite.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;

import org.eclipse.swt.widgets.Composite;

public class ExecuteClientScriptPanel extends SimpleActionPanel {
    public ExecuteClientScriptPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
		createClientScriptEditor("script");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }
}
