package com.ibm.commons.swt.layouts;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A stack layout whose size is that of the control on top (not of the largest control).
 */
public class ResizingStackLayout extends StackLayout {

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		// With no top control, only the margins count.
		Point size = topControl != null ? topControl.computeSize(wHint, hHint, flushCache) : new Point(0, 0);
		if (wHint != SWT.DEFAULT) {
			size.x = wHint;
		}
		if (hHint != SWT.DEFAULT) {
			size.y = hHint;
		}
		// Margins are added even to a given hint: wHint 100 with marginWidth 5 gives a width of
		// 110.
		size.x += 2 * marginWidth;
		size.y += 2 * marginHeight;
		return size;
	}
}
