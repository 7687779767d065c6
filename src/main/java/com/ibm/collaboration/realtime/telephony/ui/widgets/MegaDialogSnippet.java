/*
 * Standalone demo that opens a shell with a single toolbar button. Each click builds a new
 * two-column MegaDialog, fills it and opens it just below the button. MegaDialog disposes its
 * shell when the shell is deactivated, so every click needs a new dialog.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class MegaDialogSnippet {

	public static void main(String[] args) {
		final Shell shell = new Shell();
		final ToolBar bar = new ToolBar(shell, SWT.BORDER);
		
		final ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText("Mega Dialog");
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MegaDialog dialog = new MegaDialog(shell, 2, new String[] {"Column One", "Column Two"});
				addItems(dialog);
				Rectangle rect = item.getBounds();
				// toDisplay converts the item's corner from toolbar coordinates to screen
				// coordinates, and adding rect.height places the dialog just under the button.
				Point pt = bar.toDisplay(rect.x, rect.y);
				dialog.setLocation(pt.x, pt.y + rect.height);
				dialog.open();
			}
		});
		
		Rectangle clientArea = shell.getClientArea();
		bar.setLocation(clientArea.x, clientArea.y);
		bar.pack();
		shell.open();

		Display display = shell.getDisplay();
		while (!shell.isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		display.dispose();

	}
	
	private static void addItems(MegaDialog dialog) {
		for(int i=0; i < 3; i++) {
			dialog.addItem(1, new MockAction("Action "+i));
		}
		
		for(int i =0; i < 3; i++) {
			// addOption must come before addIndentedOption. On the first pass it creates column 2,
			// and addIndentedOption throws InvalidColumnException for a column that does not exist
			// yet.
			dialog.addOption(2, new MockAction("Option "+i));
			dialog.addIndentedOption(2, 10, new MockAction(" Option "+i+" a"));
			dialog.addIndentedOption(2, 10, new MockAction(" Option "+i+" b"));
			dialog.addIndentedOption(2, 10, new MockAction(" Option "+i+" c"));
		}
	}

	static class MockAction extends Action {
		private String _text;
		
		public MockAction(String text) {
			_text = text;
		}
		
		/**
		 * The action's text is supplied by overriding getText rather than by passing it to the
		 * Action constructor.
		 */
		public String getText() {
			return _text;
		}
	}
	
}
