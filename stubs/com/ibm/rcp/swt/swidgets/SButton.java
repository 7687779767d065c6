/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SButton (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.graphics.Image;
public class SButton implements StyledWidget {
	private final StyledElement[] elements = StyledElement.of("button", "hover", "pressed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public StyledElement[] getStyledElements() {
		return elements;
	}

	public Image getImage() {
		return null;
	}

	public void setImage(Image p0) {
	}
}
