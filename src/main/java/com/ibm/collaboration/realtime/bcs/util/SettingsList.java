/*
 * Shows a BCSListModel as a vertically scrolling column of SettingsListItem rows inside one inner
 * composite. setModel registers this list as the model's listener, and each listChanged rebuilds
 * every row through redrawList. redrawList disposes the old rows, copies the model into a sorted
 * set and adds one row per listable that passes the active-only and text filters. Rows call back
 * into setChosenItem and handleKeyPressed, and subclasses react by overriding handleListItemChoice
 * and handleListItemDoubleClick. If the constructor's style contains SWT.CHECK, choosing a row
 * toggles its check box instead of moving a single highlight.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.BCSListModelEvent;

import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * <code>SettingsList</code> is a class to represent a list of settings in the bcs plugin.
 */
public class SettingsList extends ScrolledComposite implements
BCSListModelListener {

	Font titleFont = null;
	Font descFont = null;
	BCSListModel listModel;
	Composite dataComposite;
	boolean onlyShowActive = false;
	boolean showDescription = true;
	protected boolean handled = false;

	/**
	 * The list model may have a display filter, be default it is empty
	 */
	String displayFilter = ""; //$NON-NLS-1$
	final Point origin = new Point(0, 0);

	public SettingsList(Composite parent, int style) {
		// Only the vertical bar is requested here; the caller's style goes to the inner composite,
		// where setChosenItem and SettingsListItem look for SWT.CHECK.
		super(parent, SWT.V_SCROLL);

		this.dataComposite = new Composite(this, style);
		this.dataComposite.setBackground(parent.getBackground());
		setContent(dataComposite);
		setExpandHorizontal(true);
		setExpandVertical(true);

		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.marginWidth = 1;
		gl.marginHeight = 1;
		gl.verticalSpacing = 5;
		gl.horizontalSpacing = 0;
		this.dataComposite  .setLayout(gl);

		// Bold copy of the system font; the list owns it and disposes it in cleanUpResources.
		FontData fontData = getDisplay().getSystemFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		titleFont = new Font(getDisplay(),fontData);

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cleanUpResources();
			}
		});

		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				super.controlResized(e);
				// Keeps one page click equal to one visible screen after each resize.
				getVerticalBar().setPageIncrement(
						getClientArea().height);
			}
		});
	}

	protected void setChosenItem(SettingsListItem item) {
		// Single-choice mode: the given row is highlighted, focused and reported to
		// handleListItemChoice, and every other child is cleared; the cast assumes all children
		// are rows.
		if ((dataComposite.getStyle() & SWT.CHECK) == 0) {
			Control[] children = dataComposite.getChildren();
			for (int cx = 0; cx < children.length; cx++) {
				if (children[cx] == item) {
					item.setChosen(true);
					item.setFocus();
					handleListItemChoice(item.getListable());
				} else {
					try {
						((SettingsListItem) children[cx]).setChosen(false);
					} catch (ClassCastException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else {
			// Check mode: choosing flips the check box and, through setSelected, the listable's
			// active flag.
			item.setSelected(!item.isSelected());
			return;
		}
	}

	private void redrawList() {
		//clear the list
		Control[] children = dataComposite.getChildren();

		for (int i = 0; i < children.length; i++) {
			children[i].dispose();
		}

		SettingsListItem lastItem = null;

		// The model is locked only while it is copied; the TreeSet orders listables by their
		// natural ordering, and listables that compare equal become one row.
		synchronized (listModel) {
			/**
			* Show listables in sorted order.
			*/
			TreeSet<SettingsListable> listables = new TreeSet<SettingsListable>(listModel);
			// A listable is skipped when only active ones are shown and it is inactive, or when a
			// non-empty filter appears, case-insensitively, in neither its name nor its
			// description; filter "aud" keeps a name "Audio".
			for (SettingsListable listable: listables) {

				//check for active flags
				if (shouldOnlyShowActive() && listable.isActive()) {
					//item will be added to the list
				} else if (!shouldOnlyShowActive()) {
					//show all items
				} else {
					//item is inactive, so continue
					continue;
				}

				//check for the display filter
				if (!"".equals(displayFilter) && //$NON-NLS-1$
						listable.getDisplayName().toLowerCase().indexOf(displayFilter.toLowerCase()) == -1 &&
						listable.getDescription().toLowerCase().indexOf(displayFilter.toLowerCase()) == -1) {
					//filter too, so continue
					continue;
				}

				// The row adds itself to the inner composite; the last one is kept to size the
				// scroll step.
				SettingsListItem item = new SettingsListItem(this, SWT.NONE);
				lastItem = item;
				item.setListable(listable);
			}
		}

		// Minimum height is the full content height, so the bar can scroll over every row.
		setMinSize(-1,this.dataComposite.computeSize(-1,-1).y);

		getVerticalBar().setPageIncrement(getClientArea().height);
		if (lastItem != null) {
			// One arrow step scrolls by the height of one row.
			getVerticalBar().setIncrement(
					lastItem.computeSize(-1, -1, true).y);
		}
		this.dataComposite.layout();
		this.layout();
	}

	/**
	 * Finds the row's index among the inner composite's children: up and down move by one within
	 * bounds, and Home and End jump to the first and last row.
	 */
	protected void handleKeyPressed(SettingsListItem item, KeyEvent e) {
		Control[] children = dataComposite.getChildren();
		for (int cx = 0; cx < children.length; cx++){
			if ((SettingsListItem)children[cx] == item) {
				//handle key codes here
				if (e.keyCode == SWT.ARROW_UP) {
					if (cx > 0) {
						setChosenItem((SettingsListItem)children[cx-1]);
					}
				} else if (e.keyCode == SWT.ARROW_DOWN) {
					if (cx + 1< children.length) {
						setChosenItem((SettingsListItem)children[cx+1]);
					}
				} else if (e.keyCode == SWT.HOME) {
					setChosenItem((SettingsListItem)children[0]);
				} else if (e.keyCode == SWT.END) {
					setChosenItem((SettingsListItem)children[children.length-1]);
				} else if (e.keyCode == SWT.PAGE_DOWN) {

				}
				return;
			}
		}

	}

	protected void handleListItemChoice(SettingsListable listable) {
	}

	protected void handleListItemDoubleClick(SettingsListable listable) {
	}

	public Font getDescFont() {
		return descFont;
	}

	public Font getTitleFont() {
		return titleFont;
	}

	public void setDescFont(Font descFont) {
		this.descFont = descFont;
	}

	public void setTitleFont(Font titleFont) {
		this.titleFont = titleFont;
	}

	/**
	 * Stops model notifications for this disposed list, then disposes both fonts, including any
	 * passed to the setters.
	 */
	void cleanUpResources() {
		if (this.listModel != null) {
			this.listModel.removeBCSListModelListener(this);
		}

		if (titleFont != null) titleFont.dispose();
		if (descFont != null) descFont.dispose();
	}

	/**
	 * Sets the table model that is referenced for each element
	 */
	public void setModel(BCSListModel listModel) {
		// A new model takes over the listener registration before fireBCSListChanged is called, so
		// this list is registered for that call; whether or not the model changed, the first row,
		// if any, is then chosen.
		if (listModel == null) {
			throw new IllegalArgumentException("Cannot set a null TableModel"); //$NON-NLS-1$
		}
		if (this.listModel !=  listModel) {
			if (this.listModel != null) {
				this.listModel.removeBCSListModelListener(this);
			}
			this.listModel = listModel;
			this.listModel.addBCSListModelListener(this);
			this.listModel.fireBCSListChanged(null);
		}

		Control[] children = dataComposite.getChildren();
		if (children != null && children.length > 0) {
			this.setChosenItem((SettingsListItem)children[0]);
		}

	}

	public BCSListModel getModel() {
		return listModel;
	}

	/**
	 * A rebuild that throws SWTException, such as when called off the UI thread, is scheduled once
	 * more through asyncExec on the display thread unless the list is already disposed.
	 */
	public void listChanged(BCSListModelEvent evt) {
		try {
			redrawList();
		} catch (SWTException t) {
			if (!isDisposed()) {
				getDisplay().asyncExec(new Runnable() {

					public void run() {
						redrawList();
					}
				});
			}
		}
	}

	/**
	 * Child heights are summed while widths are averaged; for children 100 and 200 wide the width
	 * is 150.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = new Point(0,0);

		Control[] children = getChildren();
		for (int cx = 0; cx < children.length; cx++) {
			size.x += children[cx].computeSize(wHint, hHint, changed).x;
			size.y += children[cx].computeSize(wHint, hHint, changed).y;
		}

		size.x /= children.length;
		return size;
	}

	public Composite getDataComposite() {
		return dataComposite;
	}

	public void setDataComposite(Composite dataComposite) {
		this.dataComposite = dataComposite;
	}

	public boolean shouldOnlyShowActive() {
		return onlyShowActive;
	}

	/**
	 * Takes effect at the next rebuild; this setter alone does not redraw.
	 */
	public void setOnlyShowActive(boolean onlyShowActive) {
		this.onlyShowActive = onlyShowActive;
	}

	public boolean shouldShowDescription() {
		return showDescription;
	}

	public void setShowDescription(boolean showDescription) {
		this.showDescription = showDescription;
	}

	public String getDisplayFilter() {
		return displayFilter;
	}

	public void setDisplayFilter(String displayFilter) {
		// Unlike the other setters, a new filter rebuilds the rows at once.
		this.displayFilter = displayFilter;

		//redraw the list
		redrawList();
	}
}
