/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SToolBar (outside code that cannot be had): a composite
   holding a plain SWT tool bar whose items are the SToolItems made on it. */
package com.ibm.rcp.swt.swidgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
public class SToolBar extends Composite implements StyledWidget {
	private final StyledElement[] elements = concat(StyledElement.of("toolbar"), //$NON-NLS-1$
			StyledElement.of("toolitem", "hover", "pressed", "selected", "disabled")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	final ToolBar toolBar;
	final List<SToolItem> items = new ArrayList<SToolItem>();

	public SToolBar(Composite p0, int p1) {
		super(p0, 0);
		setLayout(new FillLayout());
		toolBar = new ToolBar(this, p1);
	}

	/** The tool bar and its items, with their hover, pressed, selected and disabled states. */
	public StyledElement[] getStyledElements() {
		return elements;
	}

	public SToolItem[] getItems() {
		return items.toArray(new SToolItem[items.size()]);
	}

	/** The plain tool bar that shows the items. */
	public ToolBar getToolBar() {
		return toolBar;
	}

	public SToolItem getItem(int index) {
		return items.get(index);
	}

	private static StyledElement[] concat(StyledElement[] a, StyledElement[] b) {
		StyledElement[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
