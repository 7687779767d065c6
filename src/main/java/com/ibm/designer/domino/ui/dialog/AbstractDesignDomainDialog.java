package com.ibm.designer.domino.ui.dialog;

import com.ibm.commons.swt.data.dialog.LWPDCommonDialog;

import org.eclipse.swt.widgets.Shell;

/**
 * Base of the designer's pickers of design elements (pages, controls, formats).
 */
public abstract class AbstractDesignDomainDialog extends LWPDCommonDialog {

	public AbstractDesignDomainDialog(Shell shell) {
		super(shell);
	}
}
