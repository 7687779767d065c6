/*
 * Editor panel for modifying a field: labelled text fields for the field "name" and its "value",
 * then a labelled data-source variable combo, with the simple-actions help context.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class ModifyFieldPanel extends SimpleActionPanel {
    public ModifyFieldPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
		//field name
		createLabel(ResourceHandler.getString("ModifyFieldPanel.Fieldname"),null); //$NON-NLS-1$
		createDCCompositeText("name");
		//field value
		createLabel(ResourceHandler.getString("ModifyFieldPanel.Value"),null); //$NON-NLS-1$
		createDCCompositeText("value");
		
		createLabel(ResourceHandler.getString("ModifyFieldPanel.Datasourcename"),null); //$NON-NLS-1$
		// Unlike the text fields, the variable combo is built with the parent composite passed in.
		createVarComboBox(parent);
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
    }
}
