/*
 * Builds a pop-up menu on the text's shell with four push items, each acting on the text by its
 * index.
 */
package com.ibm.collaboration.realtime.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The edit pop-up menu of a styled text: cut, copy, paste, select all. Callers may insert their own
 * items above.
 */
public class EditMenu {

	private final Menu menu;

	public EditMenu(final StyledText text) {
		menu = new Menu(text.getShell(), SWT.POP_UP);
		String[] labels = { "Cu&t", "&Copy", "&Paste", "Select &All" };
		for (int i = 0; i < labels.length; i++) {
			// The switch's cases follow the order of labels, so both must change together.
			final int op = i;
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(labels[i]);
			// Copy and Select All stay enabled; Cut and Paste follow editability, read once here.
			item.setEnabled(op == 1 || op == 3 || text.getEditable());
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					switch (op) {
					case 0: text.cut(); break;
					case 1: text.copy(); break;
					case 2: text.paste(); break;
					default: text.selectAll();
					}
				}
			});
		}
	}

	public Menu getMenu() {
		return menu;
	}
}
