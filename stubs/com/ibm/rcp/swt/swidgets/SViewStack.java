/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SViewStack (outside code that cannot be had): a plain composite. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Composite;

/** A skinned stack of views: its side shelf. */
public class SViewStack extends Composite implements StyledWidget {
	private final StyledElement[] elements = StyledElement.of("sideshelf", "selected"); //$NON-NLS-1$ //$NON-NLS-2$

	public SViewStack(Composite parent, int style) {
		super(parent, style);
	}

	public StyledElement[] getStyledElements() {
		return elements;
	}
}
