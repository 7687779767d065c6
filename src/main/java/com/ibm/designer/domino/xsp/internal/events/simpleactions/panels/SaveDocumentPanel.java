/*
 * Edits the save-document simple action, which has a single labelled combo for choosing the data
 * source name.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class SaveDocumentPanel extends SimpleActionPanel 
{

	public SaveDocumentPanel(Composite parent) {
		super(parent);
	}

    protected void createContents(Composite parent) 
    {
    	createLabel(ResourceHandler.getString("SaveDocumentPanel.Datasourcename"),null);
    	// The combo is built by the inherited createVarComboBox on the given parent.
    	createVarComboBox(parent);
    }
}
