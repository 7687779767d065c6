/*
 * Edits the save simple action, which has one labelled combo for the page to open after saving.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class SavePanel extends SimpleActionPanel {

	public SavePanel(Composite parent) {
		super(parent);
	}

    protected void createContents(Composite parent) 
    {
    	createLabel(ResourceHandler.getString("SavePanel.Nameofthepagetoopennext"), null);
        // Uses the inherited createFormCombo; its return value is not kept.
        createFormCombo();
        UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }
}
