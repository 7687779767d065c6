/*
 * Editor panel for duplicating a row: integer-validated "insertIndex" and "rowIndex" fields, then
 * a free-text "value" field, each preceded by its label, with the simple-actions help context on
 * the parent.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.validators.IntegerValidator;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class DuplicateRowPanel extends SimpleActionPanel {
    public DuplicateRowPanel(Composite parent) {
        super(parent);
    }
    protected void createContents(Composite parent) {
    	// row index to insert
		createLabel(ResourceHandler.getString("DuplicateRowPanel.InsertIndex"),null); //$NON-NLS-1$
		// Both index fields share the single IntegerValidator instance; insertIndex is where the
		// copy goes and rowIndex is the row that gets copied.
		createDCCompositeText("insertIndex").setValidator(IntegerValidator.instance); //$NON-NLS-1$

    	// row index to duplicate
		createLabel(ResourceHandler.getString("DuplicateRowPanel.RowIndex"),null); //$NON-NLS-1$
		createDCCompositeText("rowIndex").setValidator(IntegerValidator.instance); //$NON-NLS-1$
		createLabel(ResourceHandler.getString("DuplicateRowPanel.Value"),null); //$NON-NLS-1$
		createDCCompositeText("value");
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
   }
}
