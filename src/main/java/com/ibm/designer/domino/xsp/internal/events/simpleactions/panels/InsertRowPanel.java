/*
 * Editor panel for inserting a row: labelled text fields for "rowData", an integer-validated
 * "rowIndex" and "value", with the simple-actions help context attached.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.validators.IntegerValidator;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class InsertRowPanel extends SimpleActionPanel {
    public InsertRowPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
		createLabel(ResourceHandler.getString("InsertRowPanel.RowData"),null); //$NON-NLS-1$
		createDCCompositeText("rowData"); //$NON-NLS-1$
		// row index
		createLabel(ResourceHandler.getString("InsertRowPanel.RowIndex"),null); //$NON-NLS-1$
		// Only rowIndex has IntegerValidator; rowData and value accept any text.
		createDCCompositeText("rowIndex").setValidator(IntegerValidator.instance); //$NON-NLS-1$
		createLabel(ResourceHandler.getString("InsertRowPanel.Value"),null); //$NON-NLS-1$
		createDCCompositeText("value"); //$NON-NLS-1$
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
   }
}
