/*
 * Shows a BCSListModel as a vertically scrolling column of RecentBroadcastListItem rows held in an
 * inner composite. Once setModel registers it as a listener, every model change goes through
 * listChanged to redrawList, which disposes all existing rows and builds new ones from a sorted
 * copy of the model. In non-compact mode the list also lays itself out again on every paint and
 * rebuilds itself whenever the shell is activated. The fonts and cursor it holds are disposed when
 * the control is disposed.
 */
package com.ibm.collaboration.realtime.bcs.recentbroadcast;

import com.ibm.collaboration.realtime.bcs.BroadcastSuiteUIView;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.BCSListModelEvent;
import com.ibm.collaboration.realtime.bcs.strings.LogMessages;
import com.ibm.collaboration.realtime.bcs.util.BCSListModelListener;

import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Container for a list of <code>RecentBroadcastListEntry</code> objects.
 * 
 * @see RecentBroadcastListEntry
 */
public class RecentBroadcastList extends ScrolledComposite implements BCSListModelListener {
	Font highlightFont;
	Font hyperlinkFont;
	Color hyperlinkColor;
	Cursor hyperlinkCursor;
	/**
	 * Passed to every row built in redrawList; when true, the inner composite also gets a white
	 * background.
	 */
	boolean _for_concierge = false;
	boolean compact = true;

	BCSListModel listModel;
	Composite dataComposite;

	private final BroadcastSuiteUIView bcsView;

	/**
	 * @param bcsView
	 *            View's host
	 * @param parent
	 *            parent container
	 * @param style
	 *            SWT style
	 * @param forConcierge
	 *            true if this composite is being used as a view on the concierge side
	 */
	public RecentBroadcastList(final BroadcastSuiteUIView bcsView, Composite parent, int style,
			boolean forConcierge) {
		// Vertical scrolling is always added, whatever style the caller passes.
		super(parent, style | SWT.V_SCROLL);

		this.bcsView = bcsView;
		_for_concierge = forConcierge;

		dataComposite = new Composite(this, style);
		setContent(dataComposite);
		setExpandHorizontal(true);
		setExpandVertical(true);

		GridLayout dataCompositeLayout = new GridLayout();
		dataCompositeLayout.numColumns = 1;
		dataCompositeLayout.marginWidth = 0;
		dataCompositeLayout.marginHeight = 0;
		dataCompositeLayout.verticalSpacing = 0;
		dataCompositeLayout.horizontalSpacing = 0;
		dataComposite.setLayout(dataCompositeLayout);

		// Copies the first FontData of the system font and makes it bold, so the highlight font is
		// the system font in bold.
		FontData fontData = getDisplay().getSystemFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);

		highlightFont = new Font(getDisplay(), fontData);
		// A system color belongs to the display, so cleanUpResources does not dispose it.
		hyperlinkColor = getDisplay().getSystemColor(SWT.COLOR_BLUE);
		hyperlinkCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);

		if (forConcierge) {
			dataComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		}

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// In compact mode painting does not trigger a layout; otherwise every paint lays
				// the control out again.
				if (!isCompact()) {
					layout();
				}
			}
		});

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				cleanUpResources();
			}
		});

		addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// One scroll page always equals the visible height.
				getVerticalBar().setPageIncrement(getClientArea().height);
			}
		});

		// The listener is added to the shell, which outlives this control, so it is removed when
		// this control is disposed.
		final ShellAdapter shellListener = new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent e) {
				super.shellActivated(e);
				if (!isCompact()) {
					redrawList();
				}
			}
		};
		getShell().addShellListener(shellListener);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The shell may already be disposed when it takes this control down with it.
				if (!getShell().isDisposed()) {
					getShell().removeShellListener(shellListener);
				}
			}
		});
	}

	/**
	 * Stops listening to the model and disposes the fonts and cursor, including any set through
	 * the setters, so those objects belong to this list once handed over; hyperlinkFont stays null
	 * unless a caller sets it.
	 */
	void cleanUpResources() {
		if (listModel != null) {
			listModel.removeBCSListModelListener(this);
		}
		if (highlightFont != null) {
			highlightFont.dispose();
		}
		if (hyperlinkFont != null) {
			hyperlinkFont.dispose();
		}
		if (hyperlinkCursor != null) {
			hyperlinkCursor.dispose();
		}
	}

	public Font getHighlightFont() {
		return highlightFont;
	}

	public Color getHyperlinkColor() {
		return hyperlinkColor;
	}

	public Font getHyperlinkFont() {
		return hyperlinkFont;
	}

	public void setHighlightFont(Font highlightFont) {
		this.highlightFont = highlightFont;
	}

	public void setHyperlinkColor(Color hyperlinkColor) {
		this.hyperlinkColor = hyperlinkColor;
	}

	public void setHyperlinkFont(Font hyperlinkFont) {
		this.hyperlinkFont = hyperlinkFont;
	}

	public Cursor getHyperlinkCursor() {
		return hyperlinkCursor;
	}

	public void setHyperlinkCursor(Cursor hyperlinkCursor) {
		this.hyperlinkCursor = hyperlinkCursor;
	}

	public boolean isCompact() {
		return compact;
	}

	/**
	 * @param compact
	 *            true to show the list in its compact form.
	 */
	public void setCompact(boolean compact) {
		// Changing the mode rebuilds every row at once.
		this.compact = compact;
		redrawList();
	}

	private void redrawList() {
		// All old rows are disposed first, so each rebuild starts from an empty column.
		Control[] child = dataComposite.getChildren();

		for (int ix = 0; ix < child.length; ix++) {
			child[ix].dispose();
		}

		RecentBroadcastListItem item = null;

		// Iterates a sorted copy rather than the model itself, so rows come out in
		// RecentBroadcastListEntry.compareTo order, newest first, and clearing the model below
		// does not disturb this loop.
		Iterator it = (new TreeSet(listModel)).iterator();
		while (it.hasNext()) {
			RecentBroadcastListEntry entry = (RecentBroadcastListEntry) it.next();
			item = new RecentBroadcastListItem(this, SWT.NONE, _for_concierge);
			try {
				item.setEntry(entry);
			} catch (SWTError swte) {
				// If filling a row fails, the error is logged and the model is cleared.
				System.err.println(LogMessages.logError + swte.getMessage()
						+ LogMessages.logClearingList);
				listModel.clear();
				for (int ix = 0; ix < child.length; ix++) {
					child[ix].dispose();
				}
			}
		}
		if (!dataComposite.isDisposed()) {
			// Sets the minimum height to the preferred height of all rows, so the scrollbar spans
			// the whole list; a width of -1 sets no width minimum.
			setMinSize(-1, (dataComposite.computeSize(-1, -1)).y);
		}

		// item stays null when the model is empty, so the arrow step is left unchanged; otherwise
		// one arrow click scrolls by the height of one row.
		if (item != null) {
			getVerticalBar().setIncrement((item.computeSize(-1, -1, true)).y);
		}
		if (!dataComposite.isDisposed()) {
			dataComposite.layout();
		}

		layout();

		getVerticalBar().setPageIncrement(getClientArea().height);
	}

	public void setModel(BCSListModel listModel) {
		// A null model is rejected with IllegalArgumentException.
		if (listModel == null)
			throw new IllegalArgumentException(LogMessages.logCannotNullTable);

		// Passing the current model again does nothing, so this list is never registered twice.
		if (this.listModel != listModel) {
			BCSListModel oldValue = this.listModel;
			if (oldValue != null) {
				oldValue.removeBCSListModelListener(this);
			}
			this.listModel = listModel;
			this.listModel.addBCSListModelListener(this);

			// Fires a change event with no detail so that listChanged can rebuild the rows from
			// the new model.
			this.listModel.fireBCSListChanged(null);
		}
	}

	public BCSListModel getModel() {
		return listModel;
	}

	public void listChanged(BCSListModelEvent event) {
		// Every event, of whatever kind, rebuilds the whole list; the event itself is ignored.
		redrawList();
	}

	public Composite getDataComposite() {
		return dataComposite;
	}

	public boolean canDoDirectoryLookup() {
		try {
			// Any exception from the view counts as lookup not being available.
			return bcsView.canDoDirectoryLookup();
		} catch (Exception e) {
			return false;
		}
	}

	public void doDirectoryLookup(String userName) {
		bcsView.doUserNameLookup(userName);
	}
}
