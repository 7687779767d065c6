/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SToolBar (outside code that cannot be had): a plain composite. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.swt.widgets.Composite;
public class SToolBar extends Composite implements StyledWidget {
	private final StyledElement[] elements = concat(StyledElement.of("toolbar"), //$NON-NLS-1$
			StyledElement.of("toolitem", "hover", "pressed", "selected", "disabled")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	public SToolBar(Composite p0, int p1) {
		super(p0, p1);
	}

	/** The tool bar and its items, with their hover, pressed, selected and disabled states. */
	public StyledElement[] getStyledElements() {
		return elements;
	}

	private static StyledElement[] concat(StyledElement[] a, StyledElement[] b) {
		StyledElement[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
