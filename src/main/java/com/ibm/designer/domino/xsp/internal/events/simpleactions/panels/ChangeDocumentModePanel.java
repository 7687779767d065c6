/*
 * Builds the editor for a change-document-mode action: a labelled combo that writes one of four
 * mode codes to the "mode" attribute, followed by a labelled data-source variable combo.
 */
package com.ibm.designer.domino.xsp.internal.events.simpleactions.panels;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.designer.domino.xsp.api.events.SimpleActionPanel;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.eclipse.swt.widgets.Composite;

public class ChangeDocumentModePanel extends SimpleActionPanel {
    /**
     * Stored codes, matched by index with MODE_LABELS, so the second label writes "readOnly";
     * reordering one array without the other pairs labels with the wrong codes.
     */
    private static final String[] MODE_CODES = new String[] { 
        "toggle", "readOnly", "autoEdit", "edit"
    };
    private static final String[] MODE_LABELS = new String[] { 
        ResourceHandler.getString("ChangeDocumentModePanel.str.simpleactions.panels.changedocumentmode.mode.toggle"), //$NON-NLS-1$
        ResourceHandler.getString("ChangeDocumentModePanel.str.simpleactions.panels.changedocumentmode.mode.readOnly"), //$NON-NLS-1$
        ResourceHandler.getString("ChangeDocumentModePanel.str.simpleactions.panels.changedocumentmode.mode.autoEdit"), //$NON-NLS-1$
        ResourceHandler.getString("ChangeDocumentModePanel.str.simpleactions.panels.changedocumentmode.mode.edit") //$NON-NLS-1$
    };

	public ChangeDocumentModePanel(Composite parent) {
		super(parent);
	}

	protected void createContents(Composite parent) {
		// Document mode
		createLabel(ResourceHandler.getString("ChangeDocumentModePanel.Documentmode"), null); //$NON-NLS-1$
		// StringLookup maps each stored code to the localized label shown at the same position.
		createDCCompositeCombo("mode", new StringLookup(MODE_CODES, MODE_LABELS), false, false);//$NON-NLS-1$
		// The help context is set before the data-source rows are added, so it does not depend on
		// them.
		UIUtils.setInfoHelp(parent, "com.ibm.designer.domino.ui.doc.simpleActions");
		createLabel(ResourceHandler.getString("ChangeDocumentModePanel.Datasourcename"), null); //$NON-NLS-1$
		createVarComboBox(parent);
	}
}
