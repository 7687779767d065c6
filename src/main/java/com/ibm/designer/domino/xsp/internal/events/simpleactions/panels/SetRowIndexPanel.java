/*
 * Builds the editor for a set-row-index action from two texts, each bound to the attribute of its
 * name. The row index text is checked by an integer validator, and the value text is free.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.validators.IntegerValidator;
import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class SetRowIndexPanel extends SimpleActionPanel {

	public SetRowIndexPanel(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		createLabel(ResourceHandler.getString("SetRowIndexPanel.RowIndex"), null); //$NON-NLS-1$
		DCCompositeText rowIndex = createDCCompositeText("rowIndex"); //$NON-NLS-1$
		// Only integer input passes this validator.
		rowIndex.setValidator(IntegerValidator.instance);
		
		createLabel(ResourceHandler.getString("SetRowIndexPanel.Value"), //$NON-NLS-1$
				null);
		createDCCompositeText("value"); //$NON-NLS-1$

		UIUtils.setInfoHelp(parent,
				"com.ibm.designer.domino.ui.doc.simpleActions"); //$NON-NLS-1$
	}
}
