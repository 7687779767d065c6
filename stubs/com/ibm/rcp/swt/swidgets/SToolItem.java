/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SToolItem (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.events.SelectionListener;
public class SToolItem {

	public SToolItem(SToolBar p0, int p1) {
	}

	public void setToolTipText(String p0) {
	}


	public boolean isDisposed() {
		return false;
	}



	public void setHotImage(Image p0) {
	}

	public void addSelectionListener(SelectionListener p0) {
	}


	public void setImage(Image p0) {
	}

	public void setDisabledImage(Image p0) {
	}
}
