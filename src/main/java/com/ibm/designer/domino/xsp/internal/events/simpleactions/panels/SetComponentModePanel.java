/*
 * Builds the editor for a set-component-mode simple action from two dropdowns. The cancel dropdown
 * offers true or false, and the mode dropdown offers view, edit or help. Each dropdown stores the
 * internal value and shows the resource label at the same position in its paired array. Because
 * the label arrays are static, their resource strings are looked up once, when the class is
 * initialized, and are shared by every panel instance.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class SetComponentModePanel extends SimpleActionPanel {

	/**
	 * Stored mode values, listed in the same order as TARGET_LABELS.
	 */
	private static final String[] TARGET_MODES = new String[] { "view", //$NON-NLS-1$
			"edit", "help" }; //$NON-NLS-1$  //$NON-NLS-2$
	private static final String[] TARGET_LABELS = new String[] {
			ResourceHandler.getString("SetComponentModePanel.view"), //$NON-NLS-1$
			ResourceHandler.getString("SetComponentModePanel.edit"), //$NON-NLS-1$
			ResourceHandler.getString("SetComponentModePanel.help") }; //$NON-NLS-1$

	/**
	 * The cancel values are the strings true and false, and are stored as text.
	 */
	private static final String[] CANCEL_MODES = new String[] { "true",  //$NON-NLS-1$
			"false" }; //$NON-NLS-1$
	private static final String[] CANCEL_LABELS = new String[] {
			ResourceHandler.getString("SetComponentModePanel.true"), //$NON-NLS-1$
			ResourceHandler.getString("SetComponentModePanel.false") }; //$NON-NLS-1$
	
	public SetComponentModePanel(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContents(Composite parent) {
		createLabel(
				ResourceHandler.getString("SetComponentModePanel.Cancel"), null); //$NON-NLS-1$
		// Each dropdown gets a new lookup built from the shared static arrays.
		createDCCompositeCombo("cancel", new StringLookup(CANCEL_MODES, //$NON-NLS-1$
				CANCEL_LABELS), false, false);
		
		createLabel(
				ResourceHandler.getString("SetComponentModePanel.Mode"), null); //$NON-NLS-1$
		createDCCompositeCombo("mode", new StringLookup(TARGET_MODES, //$NON-NLS-1$
				TARGET_LABELS), false, false);
	
		UIUtils.setInfoHelp(parent,
				"com.ibm.designer.domino.ui.doc.simpleActions"); //$NON-NLS-1$
	}
}
