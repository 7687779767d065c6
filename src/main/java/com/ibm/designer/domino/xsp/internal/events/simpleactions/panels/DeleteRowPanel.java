/*
 * Editor panel for deleting a row: a labelled "rowIndex" text field limited to integers and a
 * labelled "value" text field, with the simple-actions help context on the parent.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.validators.IntegerValidator;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class DeleteRowPanel extends SimpleActionPanel {
    public DeleteRowPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
    	// row index
		createLabel(ResourceHandler.getString("DeleteRowPanel.RowIndex"),null); //$NON-NLS-1$
		// IntegerValidator rejects non-integer text for rowIndex; the value field has no
		// validator.
		createDCCompositeText("rowIndex").setValidator(IntegerValidator.instance); //$NON-NLS-1$
		createLabel(ResourceHandler.getString("DeleteRowPanel.Value"),null); //$NON-NLS-1$
		createDCCompositeText("value"); //$NON-NLS-1$
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
   }
}
