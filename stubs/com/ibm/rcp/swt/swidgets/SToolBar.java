/* Stand-in for the client platform's com.ibm.rcp.swt.swidgets.SToolBar (outside code that cannot be had): a composite
   holding a plain SWT tool bar (its own, or the one a tool bar manager makes in it); its items are the tool bar's items,
   each seen as one SToolItem. */
package com.ibm.rcp.swt.swidgets;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
public class SToolBar extends Composite implements StyledWidget {
	private final StyledElement[] elements = concat(StyledElement.of("toolbar"), //$NON-NLS-1$
			StyledElement.of("toolitem", "hover", "pressed", "selected", "disabled")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	final ToolBar toolBar;

	public SToolBar(Composite p0, int p1) {
		super(p0, 0);
		setLayout(new FillLayout());
		toolBar = new ToolBar(this, p1);
	}

	/** A skinned tool bar showing the tool bar that the manager makes in it. */
	public SToolBar(Composite parent, ToolBarManager manager) {
		super(parent, 0);
		setLayout(new FillLayout());
		toolBar = manager.createControl(this);
	}

	/** The tool bar and its items, with their hover, pressed, selected and disabled states. */
	public StyledElement[] getStyledElements() {
		return elements;
	}

	public SToolItem[] getItems() {
		org.eclipse.swt.widgets.ToolItem[] all = toolBar.getItems();
		SToolItem[] items = new SToolItem[all.length];
		for (int i = 0; i < all.length; i++) {
			items[i] = SToolItem.of(all[i]);
		}
		return items;
	}

	public int getItemCount() {
		return toolBar.getItemCount();
	}

	/** The plain tool bar that shows the items. */
	public ToolBar getToolBar() {
		return toolBar;
	}

	public SToolItem getItem(int index) {
		return SToolItem.of(toolBar.getItem(index));
	}

	private static StyledElement[] concat(StyledElement[] a, StyledElement[] b) {
		StyledElement[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
}
