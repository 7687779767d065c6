/*
 * Lets a click on the already-selected drop-down tab open that tab's menu at the click point. The
 * click that selects a tab does not open it.
 */
package com.ibm.commons.swt.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/**
 * A tab folder whose drop-down tabs show their menu of actions when clicked while selected.
 */
public class DropDownTabFolder extends CTabFolder {

	private Widget justSelected;

	public DropDownTabFolder(Composite parent, int style, String id) {
		super(parent, style);
		setData("id", id); //$NON-NLS-1$
		// Records the tab just selected and clears it on a later pass of the UI loop, so the
		// mouse-down of the same click finds it in justSelected and skips the menu.
		addListener(SWT.Selection, e -> {
			justSelected = e.item;
			getDisplay().asyncExec(() -> justSelected = null);
		});
		addListener(SWT.MouseDown, e -> {
			CTabItem item = getItem(new Point(e.x, e.y));
			if (item instanceof DropDownTabItem && item == getSelection() && item != justSelected) {
				((DropDownTabItem) item).showMenu(toDisplay(e.x, e.y));
			}
		});
	}

	/**
	 * An empty override lets this class extend CTabFolder, which SWT otherwise refuses for
	 * subclasses outside its own package.
	 */
	@Override
	protected void checkSubclass() {
	}
}
