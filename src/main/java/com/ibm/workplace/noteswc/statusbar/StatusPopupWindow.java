package com.ibm.workplace.noteswc.statusbar;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Pop-up list of status history entries, placed just above a reference control and closed when it
 * loses focus. The shell is rebuilt on every show and destroyed on every hide.
 */
class StatusPopupWindow {
	/**
	 * StatusPopupWindow list item
	 */
	private static class HistoryItem {
		private Image image;
		private String text;
		private IStatus status;

		public HistoryItem (Image image, String text) {
			this.image = image;
			this.text = text;
		}
		public HistoryItem (Image image, String text, IStatus status) {
			this(image, text);
			this.status = status;
		}

		/**
		 * Returns the image.
		 */
		public Image getImage () {
			return image;
		}
		/**
		 * Returns the text.
		 */
		public String getText () {
			return text;
		}
		/**
		 * Returns the status.
		 */
		public IStatus getStatus() {
			return status;
		}
		/**
		 * Always empty, so even in debug mode updateEntries adds no timestamp prefix.
		 */
		public String getTimeStamp() {
			return ""; //$NON-NLS-1$
		}
	}

	private Shell shell;
	private Table list;
	private Shell parent;
	// History list
	private ArrayList history = new ArrayList(3);
	// history threshold
	private static final int THRESHOLD = 25;

	// display the timestamp property
	private static final boolean DEBUG = System.getProperty(
		"eclipse.commands", "").indexOf("-debug") > -1 ? true : false; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Creates a new history window.
	 *
	 * @param parent the parent window
	 */
	public StatusPopupWindow(Shell parent) {
		this.parent = parent;

		// Tears the pop-up down along with its owner, so no orphaned shell outlives the parent
		// window.
		parent.addDisposeListener(
			new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					dispose();
				}
		});
	}
	/**
	 * Adds a dispose listener to the shell.
	 *
	 * @param dl the dispose event listener
	 */
	public void addDisposeListener(DisposeListener dl) {
		// Before show and after hide the shell is null, so this call does nothing; listeners are
		// not carried over to the next shell.
		if (shell != null)
			shell.addDisposeListener(dl);
	}
	/**
	 * Removes a dispose listener from the shell.
	 *
	 * @param dl the dispose event listener
	 */
	public void removeDisposeListener(DisposeListener dl) {
		if (shell != null)
			shell.removeDisposeListener(dl);
	}
	/**
	 * Shows the status history popup window.
	 *
	 * @param control the widget to be used as a reference for placing
	 * this window
	 * @param width not used
	 */
	public void show(Control control, int width) {
		int style = SWT.ON_TOP;
		shell = new Shell(parent, style);
		Display display = shell.getDisplay();

		GridLayout gridLayout = new GridLayout();

		// GTK gets two columns and a taller margin. The table still fills only the first cell.
		if (SWT.getPlatform().equalsIgnoreCase("gtk")) //$NON-NLS-1$
		{
			gridLayout.numColumns=2;
			gridLayout.marginHeight = 4;
		}
		else
		{
			gridLayout.numColumns=1;
			gridLayout.marginHeight = 2;
		}

		gridLayout.marginWidth = 2;
		shell.setLayout(gridLayout);

		shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		// Losing focus or being closed disposes the whole shell, so each show builds a fresh
		// window.
		shell.addListener(SWT.Deactivate,
			new Listener() {
				public void handleEvent(Event event) {
					hide();
				}
		});
		shell.addListener(SWT.Close,
			new Listener() {
				public void handleEvent(Event event) {
					hide();
				}
		});

		list = new Table(shell, SWT.SINGLE);
		list.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		list.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		list.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		// The entries must be filled before computeSize, because the window's size depends on its
		// rows.
		updateEntries();

		// set the bounds for the shell
		Rectangle parentBounds = getDisplayBounds(control);

		Point windowSize = computeSize(-1, -1);
		Point ctrlSize = control.computeSize(-1, -1);

		// Right edge lines up with the control's right edge, and the bottom sits on the control's
		// top. For example, a control at x=100 with width 40 and a window 200 wide gives x=-60.
		shell.setBounds(parentBounds.x+ctrlSize.x-windowSize.x, parentBounds.y-windowSize.y, windowSize.x, windowSize.y);
		shell.setVisible(true);
		shell.setFocus();
	}
	/**
	 * Hides the status history popup window.
	 */
	public void hide() {
		dispose();
	}

	private void dispose() {
		// Both fields are set to null after disposal, so calling this again, such as from the
		// parent's dispose listener after hide, does nothing.
		if (list != null && !list.isDisposed()) {
			list.dispose();
			list = null;
		}
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
			shell = null;
		}
	}
	/**
	 * Sets the bounds of the window to the bounds specified
	 * by the arguments.
	 *
	 * @param x the new x coordinate for the control
	 * @param y the new y coordinate for the control
	 * @param width the new width for the control
	 * @param height the new height for the control
	 */
	public void setBounds(int x, int y, int width, int height) {
		// setBounds, computeSize and getVisible assume the shell exists; they fail before show or
		// after hide.
		shell.setBounds(x, y, width, height);
	}
	/**
	 * Computes the size of this control for the specified
	 * control width and height arguments.
	 * The computeSize(int, int) message is used to compute
	 * the preferred size.
	 *
	 * @param widthHint the width hint for the control
	 * @param heightHint the height hint for the control
	 * @return the preferred size of the control
	 */
	public Point computeSize(int widthHint, int heightHint) {
		return shell.computeSize(widthHint, heightHint);
	}

	/**
	 * Returns true if the window is visible otherwise false.
	 *
	 * @return true if the window is visible otherwise false.
	 */
	public boolean getVisible() {
		return shell.getVisible();
	}
	/**
	 * Adds an entry to the history.
	 *
	 * @param item the entry to add
	 */
	public void addHistory (HistoryItem item) {
		// Do not add an entry with no label
		if (item.getText() == null) {
			return;
		}
		// Trims only when the size is exactly THRESHOLD+1, so the list stays at 26 entries and
		// each add drops the oldest.
		if (((history.size() - 1) == THRESHOLD)) {
			history.remove(0); // remove the first element to prevent growth
		}
		history.add(item);

	}

	private void updateEntries() {
		list.removeAll();

		Iterator itr = history.iterator();
				while (itr.hasNext()) {
					HistoryItem historyItem = (HistoryItem)itr.next();

			Item item = new TableItem(list, SWT.NONE);
			item.setData(historyItem);

			String text = ""; //$NON-NLS-1$

			if(DEBUG) {
				String ts = historyItem.getTimeStamp();

				// In debug mode, a non-empty timestamp is placed before the entry text, separated
				// by one space.
				if (ts != null && ts.compareTo("")!=0) {  //$NON-NLS-1$
					text += ts;
					text += " "; //$NON-NLS-1$
				}
			}

			item.setText(text + historyItem.getText());

			Image image = historyItem.getImage();

			if (image != null) {
				item.setImage(image);
			}
		}
	}

	public static Rectangle getDisplayBounds(Control boundsControl){

		Control parent = boundsControl.getParent();

		// A control with no parent is treated as already being in display coordinates.
		if (parent == null)
			return boundsControl.getBounds();

		return Geometry.toDisplay(parent, boundsControl.getBounds());
	}
}
