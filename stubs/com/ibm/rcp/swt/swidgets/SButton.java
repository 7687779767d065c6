/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SButton (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.graphics.Image;
public class SButton {

	public Image getImage() {
		return null;
	}

	public void setImage(Image p0) {
	}
}
