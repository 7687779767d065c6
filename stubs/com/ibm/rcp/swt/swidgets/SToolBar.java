/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SToolBar (outside code that cannot be had): called members only. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Composite;
public class SToolBar {

	public SToolBar(Composite p0, int p1) {
	}


	public void setData(String p0, String p1) {
	}

	public void setVisible(boolean p0) {
	}
}
