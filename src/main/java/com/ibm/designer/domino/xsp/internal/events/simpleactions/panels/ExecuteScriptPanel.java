/*
 * Editor panel that holds only a script editor, not the client variant, bound to the "script"
 * attribute, with the simple-actions help context on the parent.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;

import org.eclipse.swt.widgets.Composite;

public class ExecuteScriptPanel extends SimpleActionPanel {
    public ExecuteScriptPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
		createScriptEditor("script");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }

}
