/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SViewForm (outside code that cannot be had): a plain composite. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Composite;

/** A skinned view form: a title and a menu button. */
public class SViewForm extends Composite implements StyledWidget {
	private final StyledElement[] elements = { new StyledElement("title", null, null), //$NON-NLS-1$
			new StyledElement("menuButton", null, null) }; //$NON-NLS-1$

	public SViewForm(Composite parent, int style) {
		super(parent, style);
	}

	public StyledElement[] getStyledElements() {
		return elements;
	}
}
