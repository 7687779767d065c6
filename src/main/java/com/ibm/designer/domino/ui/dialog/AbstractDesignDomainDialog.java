package com.ibm.designer.domino.ui.dialog;

import com.ibm.commons.swt.data.dialog.SimpleDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Base of the designer's pickers of design elements (pages, controls, formats), with the data
 * node of a simple dialog.
 */
public abstract class AbstractDesignDomainDialog extends SimpleDialog {

	public AbstractDesignDomainDialog(Shell shell) {
		// Only passes the shell on; each picker supplies its own content.
		super(shell);
	}
}
