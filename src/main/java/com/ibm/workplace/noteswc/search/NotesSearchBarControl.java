/*
 * Hosts the native Notes search bar inside an Eclipse search control and relays commands between
 * them. The outer control wraps an inner SearchBar, which looks up its native window handle from
 * the database key in a background job. Once the handle is known, the outer control is registered
 * in a static table so SearchBarHandler can route incoming Notes messages to runCommand, and
 * messages that arrived earlier are drained from the handler's queue. Searches, visibility and
 * focus go out through SearchBarResponse, and the layout height follows the height Notes reports.
 */
package com.ibm.workplace.noteswc.search;

import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.search.engines.data.SearchQuery;
import com.ibm.rcp.search.ui.controls.ApplicationSearchControl;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.swt.NotesControl;

import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class NotesSearchBarControl extends ApplicationSearchControl {

	private String title;

	private String dbid;

	private SearchBar bar;

	/**
	 * Trimmed texts of searches started here; runCommand removes one per echo from Notes.
	 * Duplicates are kept so that each echo is matched once.
	 */
	private Vector _queryList = new Vector();

	/**
	 * Native search-bar handle (as Integer) to owning control. putBar fills it once the handle is
	 * known and the dispose listener empties it. SearchBarHandler reads it to route messages.
	 */
	private static final Hashtable _table = new Hashtable();

	private static final String PLATFORM_PLUGIN = "platform:/plugin/";

	private static final int URL_PREFIX_LENGTH = PLATFORM_PLUGIN.length();

	private static final String COM_IBM_NOTES_CLIENT = "com.ibm.notes.client";

	/**
	 * Registers only controls whose inner bar exists and has a non-zero handle; a later control
	 * with the same handle replaces the entry.
	 */
	protected static void putBar(NotesSearchBarControl bar) {
		if (bar != null && bar.bar != null) {
			int hwnd = bar.bar.getHandleNative();
			if (hwnd != 0) {
				Integer key = new Integer(hwnd);
				NotesSearchBarControl._table.put(key, bar);
			}
		}
	}

	/**
	 * Null means no control holds the handle yet, which makes SearchBarHandler queue the message
	 * instead.
	 */
	protected static NotesSearchBarControl getBar(int hwnd) {
		NotesSearchBarControl result = null;
		Integer key = new Integer(hwnd);
		Object o = NotesSearchBarControl._table.get(key);
		result = (NotesSearchBarControl) o;
		return result;
	}

	protected static NotesSearchBarControl removeBar(int hwnd) {
		NotesSearchBarControl result = null;
		Integer key = new Integer(hwnd);
		result = (NotesSearchBarControl) NotesSearchBarControl._table.remove(key);
		return result;
	}

	/**
	 * Only sets up a zero-margin grid layout that fills the row horizontally. The inner SearchBar
	 * is not created until createPartControl, so until then bar is null and most methods fall
	 * back.
	 */
	public NotesSearchBarControl(Composite parent, String dbid) {
		// Wrapper control to pad the search bar control
		super(parent, SWT.NONE);
		this.dbid = dbid;

		GridLayout layout = new GridLayout();
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginWidth = 0;
		super.setLayout(layout);

		GridData gridData = new GridData(SWT.FILL, SWT.NONE, true, false);
		gridData.verticalAlignment = GridData.CENTER;
		gridData.heightHint = -1;
		gridData.widthHint = -1;
		super.setLayoutData(gridData);
	}

	/**
	 * Lays out this control, then the bar, then the composite three levels up, so that a changed
	 * bar height reaches the outer grid. The control must sit at least that deep in the widget
	 * tree.
	 */
	public void refresh() {
		this.layout();
		if (this.bar != null) {
			this.bar.layout();
		}

		// Redraw the parent composite's grid layout
		this.getParent().getParent().getParent().layout(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#getIconPlugin()
	 */
	public String getIconPlugin() {
		// The plugin id is the text between the 17-character "platform:/plugin/" prefix and the
		// next slash; index > 17 demands a non-empty id. Example:
		// "platform:/plugin/com.ibm.notes.client/icons/s.gif" has that slash at 37 and yields
		// "com.ibm.notes.client". Any other shape falls back to the constant.
		String url = NoteswcPlugin.getDefault().getThemeSearchViewIconUrl();
		// URL is of the form "platform:/plugin/com.ibm.notes.client/icons/..."
		if (url != null && url.startsWith(NotesSearchBarControl.PLATFORM_PLUGIN)) {
			int index = url.indexOf('/', NotesSearchBarControl.URL_PREFIX_LENGTH);
			if (index > 17) {
				return url.substring(NotesSearchBarControl.URL_PREFIX_LENGTH, index);
			}
		}
		return NotesSearchBarControl.COM_IBM_NOTES_CLIENT;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#getIconPath()
	 */
	public String getIconPath() {
		// Same split as getIconPlugin but keeps the text after the slash, so the example yields
		// "icons/s.gif". The fallback path pairs with the fallback plugin id.
		String url = NoteswcPlugin.getDefault().getThemeSearchViewIconUrl();
		// URL is of the form "platform:/plugin/com.ibm.notes.client/icons/..."
		if (url != null && url.startsWith(NotesSearchBarControl.PLATFORM_PLUGIN)) {
			int index = url.indexOf('/', NotesSearchBarControl.URL_PREFIX_LENGTH);
			if (index > 17) {
				return url.substring(index + 1); // +1 to skip over the slash
			}
		}
		return "icons/" + NoteswcPlugin.getResourceString("notes.searchview.image");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#getIcon()
	 */
	public ImageDescriptor getIcon() {
		// Falls back to the image in the constant plugin when the theme has none, then scales
		// either one to a square of SActionContributionItem.iconSize.
		ImageDescriptor icon = NoteswcPlugin.getDefault().getThemeSearchViewIcon();
		if (icon == null) {
			icon = NoteswcPlugin.imageDescriptorFromPlugin(NotesSearchBarControl.COM_IBM_NOTES_CLIENT, "icons/"
					+ NoteswcPlugin.getResourceString("notes.searchview.image"));
		}
		icon = SActionContributionItem.scale(icon, SActionContributionItem.iconSize, SActionContributionItem.iconSize);
		return icon;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#getTitle()
	 */
	public String getTitle() {
		return this.title;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#setTitle(java.lang.String)
	 */
	public void setTitle(String title) {
		// A title set before createPartControl is only stored, because creating the bar does not
		// push it.
		if (this.bar != null) {
			this.bar.setTitle(title);
		}
		this.title = title;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#getQuery()
	 */
	public SearchQuery getQuery() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#setQuery(com.ibm.rcp.search.engines.data.SearchQuery)
	 */
	public void setQuery(SearchQuery searchQuery) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#search(com.ibm.rcp.search.engines.data.SearchQuery)
	 */
	public void search(final SearchQuery query) {
		// Searches are dropped until both the bar and the key exist. The text is recorded before
		// the job starts so runCommand can recognise the echo, and SearchBarResponse.search runs
		// in a background system job, off the UI thread.
		if (this.bar != null && dbid != null) {
			if (query.getText() != null) {
				this._queryList.add(query.getText().trim());
			}

			Job action = new Job(NotesWcLogger.getResourceString("str.notes.searchbar.searching")) { //$NON-NLS-1$

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
				 */
				protected IStatus run(IProgressMonitor monitor) {
					SearchBarResponse.search(dbid, query);
					return Status.OK_STATUS;
				}
			};

			action.setSystem(true);
			action.schedule();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {

		// The parent argument is unused; the bar is always a child of this control.
		this.bar = new SearchBar(this, dbid);

		this.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				NotesSearchBarControl.this.refresh();
			}
		});
		// Unregisters the handle and discards its queued messages, so no later lookup reaches this
		// disposed control.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				NotesSearchBarControl.this.removeBar(NotesSearchBarControl.this.bar.getHandleNative());
				SearchBarHandler.clearMessages(NotesSearchBarControl.this.bar.getHandleNative());
			}
		});
		this.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				NotesSearchBarControl.this.bar.activate();
			}

			public void focusLost(FocusEvent e) {
				NotesSearchBarControl.this.bar.deactivate();
			}
		});

		this.refresh();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rcp.search.ui.controls.ApplicationSearchControl#setFocus()
	 */
	public boolean setFocus() {
		if (this.bar == null) {
			return super.setFocus();
		}
		return this.bar.setFocus();
	}

	/**
	 * This is the Point.y from getRect: the reported height while the bar is enabled and has one,
	 * otherwise 0.
	 */
	public int getControlHeight() {
		if (this.bar == null) {
			return 0;
		}
		return this.bar.getRect().y;
	}

	public String getDatabaseKey() {
		return this.dbid;
	}

	/**
	 * The bar then looks up its native window again in the background.
	 */
	public void setDatabaseKey(String dbid) {
		this.dbid = dbid;
		if (this.bar != null) {
			this.bar.setDatabaseKey(dbid);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Control#traverse(int)
	 */
	public boolean traverse(int type) {
		return super.traverse(type);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Control#isEnabled()
	 */
	public boolean isEnabled() {
		// The bar must also be enabled, which needs a key and a bar that is not disposing.
		if (this.isDisposed()) {
			return false;
		}
		if (!super.isEnabled()) {
			return false;
		}
		if (this.bar == null) {
			return false;
		}
		return this.bar.isEnabled();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Control#isVisible()
	 */
	public boolean isVisible() {
		// The parent must also be visible and the bar needs a positive reported height, so a bar
		// that Notes sized to 0 counts as hidden.
		if (this.isDisposed()) {
			return false;
		}
		if (!super.isVisible()) {
			return false;
		}
		if (!this.getParent().isVisible()) {
			return false;
		}
		if (this.bar == null) {
			return false;
		}
		return this.bar.isVisible();
	}

	/**
	 * Always applies the requested visibility to this control and its parent. Only when that
	 * differs from the earlier isVisible result does it toggle the bar, tell Notes (if notify) and
	 * refresh; it returns whether that happened. Example: with bar height 0, wasVisible is false,
	 * so setVisible(true) counts as a change and reaches SearchBarResponse.setVisible.
	 */
	private boolean setInternalVisible(boolean visible, boolean notify) {
		boolean wasVisible = this.isVisible();

		super.setVisible(visible);
		this.getParent().setVisible(visible);

		if (visible == wasVisible) {
			return false;
		}

		if (this.bar != null) {
			if (visible) {
				bar.activate();
			} else {
				bar.deactivate();
			}
		}

		// Notify the search bar
		if (this.dbid != null && notify) {
			SearchBarResponse.setVisible(this.dbid, visible);
		}
		this.refresh();

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Control#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		this.setInternalVisible(visible, true);
	}

	/*
	 * Applies a command sent by the Notes search bar.
	 */
	public void runCommand(SearchBarResponse res) {

		// Commands that arrive before createPartControl are ignored, height included.
		if (this.bar == null) {
			return;
		}

		// Commands 1 and 2 show or hide without notifying Notes, since the command came from it. A
		// refresh still runs when visibility did not change.
		switch (res.getCommand()) {
		case 1:
			boolean changed = this.setInternalVisible(true, false);
			if (!changed) {
				this.refresh();
			}
			break;
		case 2:
			changed = this.setInternalVisible(false, false);
			if (!changed) {
				this.refresh();
			}
			break;
		// Text matching a search recorded by this control removes one copy and stays silent; any
		// other text is reported to listeners. Example: two searches for "budget" made here
		// silence two echoes, and a third from Notes is reported.
		case 4:
			String textSearch = res.getText();
			if (textSearch != null) {
				if (!this._queryList.remove(textSearch.trim())) {
					// Don't notify listeners if the search was started
					// by this control
					this.notifyListeners(new SearchQuery(textSearch));
				}

			}
			break;
		// Focus leaves the bar: it goes to the active workbench part when the response asks for
		// view focus, otherwise to the previous tab stop.
		case 5:
			if (res.isViewFocus()) {
				// Switch to the view
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window != null) {
					IWorkbenchPage page = window.getActivePage();
					if (page != null) {
						IWorkbenchPart activePart = page.getActivePart();
						if (activePart != null) {
							activePart.setFocus();
						}
					}
				}
			} else {
				this.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
			}
			break;
		default:
			break;
		}

		// Checked after every command. A non-negative height that differs from the stored one is
		// applied and laid out; a negative one changes nothing.
		int height = res.getHeight();
		if (height >= 0 && height != this.bar.getHeight()) {

			// Adjust the height of the search bar and refresh the layout
			this.bar.setHeight(height);
			this.refresh();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.widgets.Control#forceFocus()
	 */
	public boolean forceFocus() {
		if (this.bar == null) {
			return super.forceFocus();
		}
		return this.bar.forceFocus();
	}

	/**
	 * Holds the Notes search-bar window for one database key. Height stays -1 until Notes reports
	 * one, and size, visibility and enablement all derive from the key and the height.
	 */
	static class SearchBar extends NotesControl {

		private String key;

		private int height;

		NotesSearchBarControl parent;

		public SearchBar(NotesSearchBarControl parent, String dbid) {
			super(parent, 0, 0);
			this.parent = parent;
			this.height = -1;

			this.setDatabaseKey(dbid);
		}

		public void setHeight(int value) {
			this.height = value;
		}

		public int getHeight() {
			return this.height;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Control#forceFocus()
		 */
		public boolean forceFocus() {
			// Also asks Notes to focus its bar when a key is set, and returns true whatever super
			// returned.
			super.forceFocus();
			if (this.key != null) {
				SearchBarResponse.setFocus(this.key);
			}
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
		 */
		public Point computeSize(int wHint, int hHint, boolean changed) {
			// Ignores the hints: width follows the parent and height comes from getRect.
			return this.getRect();
		}

		private Point getRect() {
			// Height -1 means none has been reported yet, so the bar takes no vertical space until
			// then.
			if (this.isEnabled() && this.height != -1) {
				return new Point(this.getParent().getSize().x, this.height);
			}
			return new Point(this.getParent().getSize().x, 0);
		}

		final void refresh() {
			this.layout();
			this.parent.refresh();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Control#isEnabled()
		 */
		public boolean isEnabled() {
			if (this.key == null) {
				return false;
			}

			if (this.isDisposed() || this.isDisposing()) {
				return false;
			}

			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Control#isVisible()
		 */
		public boolean isVisible() {
			if (this.key == null) {
				return false;
			}

			if (this.isDisposed() || this.isDisposing()) {
				return false;
			}
			// Control height should be 0 if the search bar control is
			// self-invisible
			if (this.getHeight() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Stores the key, then finds the native window in a background job, off the UI thread. A
		 * new handle is applied in an interactive UI job, which registers the control in the
		 * handle table first and then runs the messages SearchBarHandler queued earlier, oldest
		 * first. Messages that arrive after registration are dispatched directly.
		 */
		public void setDatabaseKey(final String dbid) {
			this.key = dbid;

			Job showJob = new Job(NotesWcLogger.getResourceString("str.notes.searchbar.show")) { //$NON-NLS-1$

				/*
				 * (non-Javadoc)
				 * 
				 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
				 */
				protected IStatus run(IProgressMonitor monitor) {
					// A matching handle means registration and draining already happened, so
					// nothing is scheduled.
					final int hwnd = SearchBarResponse.getSearchBarWindow(dbid);

					// Don't rerender the control if it's the same window
					if (hwnd == SearchBar.this.getHandleNative()) {
						return Status.OK_STATUS;
					}

					UIJob action = new UIJob(NotesWcLogger.getResourceString("str.notes.searchbar.show")) { //$NON-NLS-1$

						/*
						 * (non-Javadoc)
						 * 
						 * @see
						 * org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse
						 * .core.runtime.IProgressMonitor)
						 */
						public IStatus runInUIThread(IProgressMonitor monitor) {

							// Don't respond if the the control is disposed
							if (SearchBar.this.parent.isDisposed() || SearchBar.this.isDisposed() || SearchBar.this.isDisposing()) {
								// The widgets are gone, so nothing would drain this queue; it is
								// dropped.
								SearchBarHandler.clearMessages(hwnd);
								return Status.CANCEL_STATUS;
							}

							// A zero handle is stored as well, replacing the old one, but it is
							// neither registered nor drained.
							SearchBar.this.setHandleNative(hwnd);

							if (hwnd != 0) {

								// Add the bar to the list of preloaded bars
								NotesSearchBarControl.putBar(SearchBar.this.parent);

								// Process all of the commands queued for this control
								SearchBarResponse res = SearchBarHandler.popMessage(hwnd);
								while (res != null) {
									SearchBar.this.parent.runCommand(res);
									res = SearchBarHandler.popMessage(hwnd);
								}
							}
							SearchBar.this.refresh();

							return Status.OK_STATUS;
						}
					};

					action.setPriority(Job.INTERACTIVE);
					action.setSystem(true);
					action.schedule();

					return Status.OK_STATUS;
				}
			};
			showJob.setSystem(true);
			showJob.schedule();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.workplace.noteswc.swt.NotesControl#activate()
		 */
		public void activate() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.workplace.noteswc.swt.NotesControl#deactivate()
		 */
		public void deactivate() {
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ibm.workplace.noteswc.swt.NotesControl#closeControl()
		 */
		public synchronized int closeControl() {
			// Detaches the native window. On Windows the handle is passed to the bootstrap's
			// showWindow and setParent(hwnd, 0); on every OS the stored handle is reset to 0.
			// Returns 1 in all cases.
			int hwnd = this.getHandleNative();
			if (hwnd != 0) {
				String os = Platform.getOS();
				if (Platform.OS_WIN32.equalsIgnoreCase(os)) {
					NotesBootstrap.getNotesBootstrap().showWindow(hwnd, 23);
					NotesBootstrap.getNotesBootstrap().setParent(hwnd, 0);
				}
				this.setHandleNative(0);
			}
			return 1; // it's OK to close the control always
		}
	}

}
