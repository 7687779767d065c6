/*
 * Builds a two-field editor for a set-broker-property simple action: a label and text for the
 * property name, another for its value, each bound to the attribute of that name, plus the shared
 * simple-actions help context.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class SetBrokerPropertyPanel extends SimpleActionPanel {

	public SetBrokerPropertyPanel(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		createLabel(
				ResourceHandler.getString("SetBrokerPropertyPanel.Name"), null); //$NON-NLS-1$
		createDCCompositeText("name"); //$NON-NLS-1$

		createLabel(ResourceHandler.getString("SetBrokerPropertyPanel.Value"), //$NON-NLS-1$
				null);
		createDCCompositeText("value"); //$NON-NLS-1$

		UIUtils.setInfoHelp(parent,
				"com.ibm.designer.domino.ui.doc.simpleActions"); //$NON-NLS-1$
	}
}
