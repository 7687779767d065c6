/*
 * Builds the editor for a set-value action: a read-only computed text for the binding and a free
 * text for the value, both bound to the attributes they name.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.swt.data.controls.DCCompositeText;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SetValuePanel extends SimpleActionPanel {

	public SetValuePanel(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		createLabel(ResourceHandler.getString("SetValuePanel.Binding"), null); //$NON-NLS-1$
		String propertyName = "binding"; //$NON-NLS-1$
		// The read-only style stops direct typing in the binding text, and propertyName is passed
		// both as the attribute and as the final argument.
		DCCompositeText propertyText = createDCTextComputed(propertyName,
				createControlGD(), SWT.BORDER | SWT.READ_ONLY, propertyName);
		// Registered under the same name as its attribute.
		registerControl(propertyText, propertyName);

		createLabel(ResourceHandler.getString("SetValuePanel.Value"), //$NON-NLS-1$
				null);
		createDCCompositeText("value"); //$NON-NLS-1$

		UIUtils.setInfoHelp(parent,
				"com.ibm.designer.domino.ui.doc.simpleActions"); //$NON-NLS-1$
	}

}
