/*
 * Shows quick-find rows in a top-level tool shell placed just under the search control. The owning
 * widget drives it: show on each change of the text, move and choose on arrow keys and Enter, and
 * hide on Escape. The chosen row's result goes back to the widget's select. The shell and table
 * are made on the first non-empty show and reused after that.
 */
package com.ibm.collaboration.realtime.quickfind.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/** The list of quick-find results shown below the search field; choosing a row selects its result. */
public class QuickFindDropDown {

	private final QuickFindWidget widget;
	private Shell shell;
	private Table table;

	public QuickFindDropDown(QuickFindWidget widget) {
		this.widget = widget;
	}

	/** Shows the rows below the control (hides the list when there are none). */
	public void show(Control below, List<QuickFindDropItem> items) {
		if (items.isEmpty()) {
			hide();
			return;
		}
		// The shell is made again after a dispose, so a later show still works.
		if (shell == null || shell.isDisposed()) {
			shell = new Shell(below.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
			shell.setLayout(new FillLayout());
			table = new Table(shell, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
			table.addListener(SWT.DefaultSelection, e -> choose());
			table.addListener(SWT.MouseUp, e -> choose());
		}
		table.removeAll();
		for (QuickFindDropItem item : items) {
			TableItem row = new TableItem(table, SWT.NONE);
			row.setText(item.getText());
			row.setImage(item.getImage());
			row.setData(item);
		}
		// The first row starts selected, so Enter alone chooses it.
		table.select(0);
		Rectangle b = below.getBounds();
		Point p = below.getParent().toDisplay(b.x, b.y + b.height);
		// The height fits at most 8 rows. For example, 3 rows of 20-pixel items give 3*21+4 = 67
		// pixels. The width is at least 250.
		shell.setBounds(p.x, p.y, Math.max(b.width, 250), Math.min(items.size(), 8) * (table.getItemHeight() + 1) + 4);
		shell.setVisible(true);
	}

	/** Moves the choice by delta rows. */
	public void move(int delta) {
		if (isVisible()) {
			// The index is clamped to the rows: from row 0, a delta of -1 stays at 0.
			int i = Math.max(0, Math.min(table.getItemCount() - 1, table.getSelectionIndex() + delta));
			table.select(i);
		}
	}

	/** Selects the chosen row's result in the widget. */
	public void choose() {
		if (isVisible() && table.getSelectionCount() > 0) {
			QuickFindDropItem item = (QuickFindDropItem) table.getSelection()[0].getData();
			// The list is hidden before the widget handles the result.
			hide();
			widget.select(item.getResult());
		}
	}

	public boolean isVisible() {
		return shell != null && !shell.isDisposed() && shell.isVisible();
	}

	public void hide() {
		if (shell != null && !shell.isDisposed()) {
			shell.setVisible(false);
		}
	}

	public void dispose() {
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
	}
}
