/*
 * Edits the script group simple action, which has a client script editor bound to the
 * "conditionScript" attribute plus help wiring.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;

import org.eclipse.swt.widgets.Composite;

public class ScriptGroupPanel extends SimpleActionPanel {

	public ScriptGroupPanel(Composite parent) {
		super(parent);
	}

    @Override
	protected void createContents(Composite parent) {
    	// The editor stores its text in the action's "conditionScript" attribute.
    	createClientScriptEditor("conditionScript");
        UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
	}
	
}
