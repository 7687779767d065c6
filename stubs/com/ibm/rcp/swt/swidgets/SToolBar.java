/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SToolBar (outside code that cannot be had): a plain composite. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Composite;
public class SToolBar extends Composite {

	public SToolBar(Composite p0, int p1) {
		super(p0, p1);
	}
}
