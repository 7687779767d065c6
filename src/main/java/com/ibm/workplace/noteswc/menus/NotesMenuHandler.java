package com.ibm.workplace.noteswc.menus;

import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.listeners.IWindowEventHandler;
import com.ibm.workplace.noteswc.listeners.WCTWindowListener;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;
import com.ibm.workplace.noteswc.swt.NotesSashControl;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;
import com.ibm.workplace.noteswc.util.ViewCreationNotifier;
import com.ibm.workplace.osgi.services.ui.IMenuHandler;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;

/**
 *  the MenuHandler in which menu registrations from viewparts are stored.  Also in this the
 *  viewpart & previewcontainer associations are stored.
 */
@SuppressWarnings("unchecked")
public class NotesMenuHandler implements IMenuHandler, IWindowEventHandler {

	private Map _partEntries;

	private Logger _logger = NotesWcLogger.get();

	private static NotesMenuHandler _instance;

	private NotesMenus _notesMenus;

	private PartContributionEntry _lastActivePartEntry;

	private TopMenuJob _topMenuJob;
	
	private static final String MINIVIEW_LAZY_LOADED_TAG = "MINIVIEW_LAZY_LOADED";

	private static final String PROPCHANGE_MOVEFOCUS_TO_CSIVIEW = "MOVEFOCUS_TO_CSIVIEW_FROMLAZYLOADMINIVIEW";
	
	private NotesMenuHandler()
	{
		this._partEntries = new Hashtable(2);
	}

	public Object[] getAllJavaViewParts()
	{
		// An empty map yields null, not an empty array. The emptiness check is made outside the
		// lock.
		if (this._partEntries.isEmpty())
			return null;
		Object[] objs;
		synchronized (this._partEntries) {
			objs = this._partEntries.keySet().toArray();
		}

		return objs;
	}

	public int getControlIdForPart(IViewPart part)
	{
		// -1 means the part is not registered. 0 means registered but no control id yet.
		if (this._partEntries.isEmpty())
			return -1;
		synchronized (this._partEntries) {
			PartContributionEntry entry = (PartContributionEntry)this._partEntries.get(part);
			if (entry != null)
				return entry.getControlId();
		}
		return -1;
	}

	/**
	 *  MenuHandler's part listener; used for properly managing activate/deactivate for Notes clients and for
	 *  properly populating the top level menus
	 */
	private final IPartListener _partListener
		= new IPartListener()
	{
		public void partActivated(IWorkbenchPart part)
		{
			if (NotesMenuHandler.this._partEntries.containsKey(part))
			{
				PartContributionEntry entry = (PartContributionEntry)NotesMenuHandler.this._partEntries.get(part);
				// Menu listeners from the previously active Notes part are cleared before this
				// part's menus are populated.
				if (NotesMenuHandler.this._lastActivePartEntry != null)
				{
					NotesMenuHandler.this._notesMenus.clearMenuListeners();
				}

				if (NotesMenuHandler.this._logger.isLoggable(Level.FINEST))
				{
					NotesMenuHandler.this._logger.log(Level.FINEST, "Calling activate for ViewPart:"+part+" and controlId: "+entry.getControlId());
				}
				// A miniview whose Notes control holds focus is activated through its native
				// handle (isHwnd true), not through the shared control id.
				if (entry.getPreview() != null
						&& entry.getPreview() instanceof AbstractNotesControl
						&& entry.getPreview().getData("isFocusOnControl") != null
						&& ((Boolean)entry.getPreview().getData("isFocusOnControl")).booleanValue())
				{
					NotesMenuHandler.this.activateClient(((AbstractNotesControl)entry.getPreview()).getHandleNative(), true);
					NotesMenuHandler.this.populateTopMenus((IViewPart)part, ((AbstractNotesControl)entry.getPreview()).getHandleNative(), true);
					if (NotesMenuHandler.this._logger.isLoggable(Level.FINEST)) {
						NotesMenuHandler.this._logger.log(Level.FINEST, "NotesMenuHandler::partActivated : Activating the NotesControl with isFocusOnControl flag set");
					}
				}
				else
				{
					if (NotesMenuHandler.this._logger.isLoggable(Level.FINEST)) {
						NotesMenuHandler.this._logger.log(Level.FINEST, "NotesMenuHandler::partActivated Non-AbstractNotesControl activated and menu populated");
					}
					if (!NotesMenuHandler.this._partEntries.isEmpty()) {
						synchronized (NotesMenuHandler.this._partEntries) {

							//if the last control for a miniview had focus on it, then it must be told that it is now
							//longer the rightmost control
							Collection c = NotesMenuHandler.this._partEntries.values();
							Iterator iter = c.iterator();
							for (; iter.hasNext(); )
							{
								PartContributionEntry entry_iter = (PartContributionEntry)iter.next();
								//if the part (entry) is not same as control's owner part
								if (entry_iter.getControlId() == entry.getControlId() && entry_iter.getPart() != entry.getPart())
								{
									if (entry_iter.getPreview() != null && entry_iter.getPreview() instanceof AbstractNotesControl)
									{
										if (entry_iter.getPreview().getData("isFocusOnControl") != null
												&& ((Boolean)entry_iter.getPreview().getData("isFocusOnControl")).booleanValue())
										{
											if (NotesMenuHandler.this._logger.isLoggable(Level.FINEST)) {
												NotesMenuHandler.this._logger.log(Level.FINEST, "MenuHandler.partActivated-setting miniview flag to False");
											}

											entry_iter.getPreview().setData("isFocusOnControl", Boolean.FALSE);
											break;
										}
									}
								}
							}
						}
					}
					NotesMenuHandler.this.activateClient(entry.getControlId(), false);
					NotesMenuHandler.this.populateTopMenus((IViewPart)part, entry.getControlId(), false);
				}
			}
			else
			{
				boolean isNotesPart = NoteswcPluginUtil.isNotesContentPart(part);			
				// The activated part is not registered. Notes menus are removed only when it is
				// not a Notes content part; otherwise only their listeners are dropped.
				if (NotesMenuHandler.this._lastActivePartEntry != null)
				{
					if (!isNotesPart)
					{
						NotesMenuHandler.this.removeMenus();
					}
					else
					{
						NotesMenuHandler.this._notesMenus.clearMenuListeners();
					}
					NotesMenuHandler.this._lastActivePartEntry = null;
				}
			}
		}

		public void partBroughtToTop(IWorkbenchPart part)
		{
		}

		public void partClosed(IWorkbenchPart part)
		{
			//if the site's page is disposed then don't use it
			IWorkbenchPage page = part.getSite().getPage();
			// Only a registered part clears the job's target and the menu site. Menus are removed
			// when the page has no active part left.
			if (NotesMenuHandler.this._partEntries.remove(part) != null)
			{
				if (NotesMenuHandler.this._topMenuJob.part == part)
				{
					NotesMenuHandler.this._topMenuJob.part = null;
					NotesMenuHandler.this._notesMenus.setSite(null);
					NotesMenuHandler.this._notesMenus.setActionBars(null);
				}

				if (page != null)
				{
					IPerspectiveDescriptor currentpersp = null;
					currentpersp = page.getPerspective();
					IWorkbenchPart part2 = null;
					if (currentpersp != null)
					{
						part2 = page.getActivePart();
					}
					if (part2 == null)
					{
						NotesMenuHandler.this.removeMenus();
					}
				}
			}

			// Runs for any closed part, registered or not, once the page or its active part or
			// perspective is gone. Stale menus are stripped from the window's menu bar.
			if (page == null || page.getActivePart() == null || page.getPerspective() == null)
			{
				NotesMenuHandler.this._topMenuJob.part = null;
				NotesMenuHandler.this._notesMenus.setSite(null);
				NotesMenuHandler.this._notesMenus.setActionBars(null);
				IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
				NotesMenus.removeStaleMenus(((WorkbenchWindow)window).getMenuBarManager());
				Shell shell = window.getShell();
				// Focus is returned to the window shell only when it is already the active shell
				// or no shell is active, so focus is not taken from another window.
				if (Display.getCurrent().getActiveShell() == shell || Display.getCurrent().getActiveShell() == null)
				{
					if (shell != null && !shell.isDisposed())
						shell.setFocus();
				}
				if (NotesMenuHandler.this._partEntries.isEmpty())
				{
					NotesMenuHandler.this._lastActivePartEntry = null;
				}
			}
		}

		public void partDeactivated(IWorkbenchPart part)
		{
			
		}

		public void partOpened(IWorkbenchPart part)
		{
		}
	};

	public static synchronized NotesMenuHandler getInstance()
	{
		// Lazily created singleton; the method is synchronized, so only one instance is ever made.
		if (_instance == null) {
			_instance = new NotesMenuHandler();
		}
		return _instance;
	}

	private synchronized NotesMenus getNotesMenus(Shell shell)
	{
		if (this._notesMenus == null)
		{
			this._notesMenus = new NotesMenus(shell);
			this._topMenuJob
			= new TopMenuJob(NotesWcLogger.getResourceString("str.notes.menus.gettopmenus"));
		}
		return this._notesMenus;
	}

	public void registerForMenus(IViewPart part, String notesControlId)
	{
		int controlId = 0;
		try
		{
			// A non-numeric id is logged and the part is not registered at all; no entry is added
			// to the map.
			controlId = Integer.parseInt(notesControlId);
		} catch (NumberFormatException nfe) {
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.severe(NotesWcLogger.getResourceString("err.notes.menu.register.invalidcontrolid", notesControlId));
			}
			return;
		}

		PartContributionEntry entry = null;

		if (this._partEntries.containsKey(part)) {
			entry = (PartContributionEntry)this._partEntries.get(part);
		} else
		{
			entry = new PartContributionEntry(part);
			this._partEntries.put(part, entry);
			if (this._logger.isLoggable(Level.FINEST)) {
				this._logger.finest("Added part: "+part+" and controlId: "+notesControlId+" to map");
			}
		}
		//if the control id is already there in case of Open in place editor and the control id passed is
		//different, then notify listeners
		if (entry.getControlId() != 0)
		{
			if (controlId != entry.getControlId())
			{
				//notify listeners that the control has changed
				ViewCreationNotifier.getInstance().notifyListeners(part, controlId);
			}
		}
		else
		{
			ViewCreationNotifier.getInstance().notifyListeners(part, controlId);
		}
		entry.setControlId(controlId);
		entry.setContribute(true);
		entry.setPerspDescriptor(part.getSite().getPage().getPerspective());
		//if the part is the same as previous one or the control id is the same as last receieved
		//then don't reregister & repopulate the menus
		if (this._lastActivePartEntry != null
				&& (entry.getPart().equals(this._lastActivePartEntry.getPart())
						|| entry.getControlId() == this._lastActivePartEntry.getControlId()))
		{
			if (this._logger.isLoggable(Level.FINEST)) {
				this._logger.finest("We are returning from registerForMenus() for viewparts being same or having the same headlessdbid");
			}
			return;
		}

		//when not on the UI thread, create a UIJob and register the viewpart
		//for events in the UIJob run() method
		if (Display.getCurrent() != null)
		{
			this.deferredMenusJob(part, controlId);
		}
		else
		{
			UIJob uijob = new UIJob(NotesWcLogger.getResourceString("str.notes.menus.populatemenus")) {
				public IStatus runInUIThread(IProgressMonitor arg0) {
					// Re-parses the string, which the check above already validated, so this
					// cannot throw here.
					NotesMenuHandler.this.deferredMenusJob(part, Integer.parseInt(notesControlId));
					return Status.OK_STATUS;
				}
			};
			uijob.setSystem(true);
			uijob.schedule();
		}
	}

	private void deferredMenusJob(IViewPart part, int notesControlId)
	{
		//add the part listener
		part.getSite().getPage().addPartListener(this._partListener);
		//add the window listener
		WCTWindowListener.getInstance().registerForWindowEvents(part.getSite().getWorkbenchWindow(), this);

		// Creates the shared NotesMenus and TopMenuJob on first use. populateTopMenus does nothing
		// until this has run.
		getNotesMenus(part.getSite().getShell());

		IWorkbenchWindow window1 = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchWindow window2 = part.getSite().getWorkbenchWindow();
		// Menus are fetched only when the part is the active part of the active page in the active
		// workbench window. Otherwise partActivated fetches them later.
		if (window1 == window2)
		{
			IWorkbenchPage page = window1.getActivePage();
			if (page != null && page.equals(part.getSite().getPage())
					&& page.getActivePart() == part)
			{
				populateTopMenus(part, notesControlId, false);
			}
		}
	}

	public void deactivateIfJavaPart(IWorkbenchPart part) {
		PartContributionEntry entry = (PartContributionEntry)this._partEntries.get(part);
		if (entry != null)
		{
			NotesNativeCalls.deactivate(entry.getControlId(), false, NotesMenuHandler.class);
		}
	}

	public boolean unregisterForMenus(IViewPart part)
	{
		if (part == null)
		{
			return false;
		}
		if (this._logger.isLoggable(Level.FINEST)) {
			this._logger.finest("Removing part: "+ part +" from map"+this._partEntries);
		}


		Object obj = this._partEntries.remove(part);
		// Returns true only when the removed part was the last active one. syncExec blocks the
		// caller until the UI thread has removed the menus.
		if (obj != null &&_lastActivePartEntry != null && this._lastActivePartEntry.getPart() == part)
		{
			this._lastActivePartEntry = null;
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					NotesMenuHandler.this._notesMenus.removeNotesMenus();
				}
			});
			return true;
		}
		return false;
	}

	public void setPreviewControl(final IViewPart part, final Composite preview)
	{
		if (preview == null || preview.isDisposed())
		{
			if (this._logger.isLoggable(Level.FINEST))
				this._logger.log(Level.FINEST, "Received either null or disposed preview control from part: "+part);
		}

		final PartContributionEntry entry = (PartContributionEntry)this._partEntries.get(part);
		// The preview is recorded only if the part registered first; a preview arriving earlier is
		// just logged and ignored.
		boolean isNotesControl = (preview instanceof NotesSashControl ? true : false);
		final NotesSashControl notesControl;
		if (this._logger.isLoggable(Level.FINEST))
			this._logger.log(Level.FINEST, "Is preview control a Notes Control?: "+isNotesControl);
		if (entry != null && isNotesControl ) {
			notesControl = (NotesSashControl)preview;
			entry.setPreviewId(notesControl.getHandleNative());
			entry.setPreview(preview);
			// A zero native handle means the control is not created yet. The listener below
			// repeats this check once the handle exists.
			if (notesControl.getHandleNative() != 0) {
				//if its lazy loaded miniview then update the focus to the inbox view
				if (notesControl.getData(NotesMenuHandler.MINIVIEW_LAZY_LOADED_TAG) != null
						&& ((Boolean)notesControl.getData(NotesMenuHandler.MINIVIEW_LAZY_LOADED_TAG)).booleanValue())
				{
					moveFocusToInboxFromMiniview(entry, notesControl);
				}
			}
			
			// Each matching event with doit set refreshes the stored preview id. The lazy-load tag
			// ensures the focus move happens at most once.
			notesControl.addListener(128, new Listener() {
				public void handleEvent(Event event) {
					if (event.doit) {
						synchronized (entry) {
							entry.setPreviewId(notesControl.getHandleNative());
						}
						if (notesControl.getHandleNative() != 0) {
							//if its lazy loaded miniview then update the focus to the inbox view
							if (notesControl.getData(NotesMenuHandler.MINIVIEW_LAZY_LOADED_TAG) != null
									&& ((Boolean)notesControl.getData(NotesMenuHandler.MINIVIEW_LAZY_LOADED_TAG)).booleanValue())
							{
								moveFocusToInboxFromMiniview(entry, notesControl);
							}				
						}
					}
				}
			});
		}
		else if(this._logger.isLoggable(Level.FINEST))
		{
			this._logger.log(Level.FINEST, "MenuHandler received preview registration prior to ViewPart's!");
		}
	}

	/**
	 * @param entry		Menu entry for the viewpart.
	 * @param notesControl 	the miniview's Notes control
	 * move focus to the inbox view if it exists
	 */
	public void moveFocusToInboxFromMiniview(PartContributionEntry entry, NotesSashControl notesControl) {
		//reset the lazy-loaded-miniview's tag
		notesControl.setData(NotesMenuHandler.MINIVIEW_LAZY_LOADED_TAG, null);
		//get the java view which is paired with the miniview's java view
		IWorkbenchPart csiviewpart = getPairingJavaView(entry.getPart());
		if (csiviewpart != null)
		{
			//get ahold of the activepage to activate the view
			IWorkbenchPage page = entry.getPart().getSite().getWorkbenchWindow().getActivePage();
			if (page != null)
			{
				//tell client to take care of the focus
				activateClient(entry.getControlId(), false);
				//Forcing a Hard Focus set on SideCalendar view
				if (!Platform.getOS().equalsIgnoreCase(Platform.OS_LINUX)) {
					csiviewpart.setFocus();
				}
				//activating the view to set the activepart to calendar view (so MenuBar
				//can get populated)
				page.activate(csiviewpart);
				//Forcing a Hard Focus set on SideCalendar view on Linux
				if (Platform.getOS().equalsIgnoreCase(Platform.OS_LINUX)) {
					PlatformUI.getPreferenceStore().firePropertyChangeEvent(NotesMenuHandler.PROPCHANGE_MOVEFOCUS_TO_CSIVIEW, null, Integer.toString(entry.getControlId()));
				}
			}
		}
	}

	private IWorkbenchPart getPairingJavaView(IWorkbenchPart firstPart) {
		IWorkbenchPart secondPart = null;
		if (firstPart != null)
		{
			synchronized (this._partEntries) {
				//check to see if the part and next part have same controlId
				PartContributionEntry firstEntry = (PartContributionEntry)this._partEntries.get(firstPart);
				Collection c = this._partEntries.values();
				Iterator iter = c.iterator();
				for (; iter.hasNext(); )
				{
					PartContributionEntry secondEntry = (PartContributionEntry)iter.next();
					// The pairing view is the first other entry sharing this part's control id.
					// Iteration order of the Hashtable decides which one if there are several.
					if (firstPart != secondEntry.getPart() && secondEntry.getControlId() == firstEntry.getControlId())
					{
						secondPart = secondEntry.getPart();
						break;
					}
				}
			}
		}
		return secondPart;
	}


	public void closeJavaViewPart(IViewPart part)
	{
		if (part != null)
		{
			//we should *not* close the csi view part as it closes the calendar itself
			String csiViewId = "com.ibm.workplace.ui.sidecalendar.views.SideCalendarViewPart";
			// The side calendar view is never closed here.
			if (csiViewId.equals(part.getViewSite().getId()))
			{
				return;
			}

			PartContributionEntry partEntry = (PartContributionEntry)this._partEntries.get(part);
			if (partEntry != null)
			{
				IPerspectiveDescriptor perspDesc = partEntry.getPerspDescriptor();
				IWorkbenchPage page = part.getSite().getPage();
				// Closes the whole perspective recorded at registration time, not just the view.
				page.closePerspective(perspDesc, false, true);
			}
		}
	}

	public IViewPart getJavaViewPart(int controlId) {
		IViewPart part = null;

		if (this._partEntries.isEmpty())
			return null;
		synchronized (this._partEntries) {
			Collection c = this._partEntries.values();
			Iterator iter = c.iterator();
			while (iter.hasNext()) {
				PartContributionEntry entry = (PartContributionEntry)iter.next();
				if (entry.getControlId() == controlId)
				{
					part =  entry.getPart();
					break;
				}
			}
		}
		return part;
	}

	public IViewPart getPreviewPart(int previewId) {
		IViewPart part = null;

		if (this._partEntries.isEmpty())
			return null;
		synchronized (this._partEntries) {
			Collection c = this._partEntries.values();
			Iterator iter = c.iterator();
			while (iter.hasNext()) {
				PartContributionEntry entry = (PartContributionEntry)iter.next();
				if (entry.getPreviewId() == previewId)
				{
					part =  entry.getPart();
					// When several entries share the preview id, the active part wins. Otherwise
					// the last match in iteration order is returned.
					if (part.equals(NoteswcPluginUtil.getActivePart()))
					{
						break;
					}
				}

			}
		}
		return part;
	}

	public Composite getPreviewControl(IWorkbenchPart part) {
		Composite preview = null;

		if (this._partEntries.isEmpty())
			return null;
		synchronized (this._partEntries) {

			PartContributionEntry entry = (PartContributionEntry)this._partEntries.get(part);
			if (entry != null)
				preview = entry.getPreview();
		}
		return preview;
	}

	public void handleWindowActivated(IWorkbenchWindow window) {
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;
		IWorkbenchPart part = page.getActivePart();
		/** if its not a IViewPart then return early */
		if (part == null || !(part instanceof IViewPart))
		{
			return;
		}
		//** get the entry from the table for the part (if the table is empty or doesn't have entry then its Java part) */
		if (this._partEntries.containsKey(part))
		{
			PartContributionEntry entry = (PartContributionEntry)this._partEntries.get(part);
			//** if the part is currently active in its page but its perspective is not the current then don't do anything */
			IPerspectiveDescriptor perspId = entry.getPerspDescriptor();
			// The perspective recorded at registration must be the page's current one. A part
			// active in a hidden perspective is not activated.
			if (!perspId.equals(page.getPerspective()))
			{
				if (this._logger.isLoggable(Level.FINEST))
				{
					this._logger.log(Level.FINEST, "We got windowActivated when ViewPart:"+part+" is active in page, but its perspective is not active");
				}
				return;
			}
			if (this._logger.isLoggable(Level.FINEST))
			{
				this._logger.log(Level.FINEST, "Calling activate for ViewPart:"+part+" and controlId: "+entry.getControlId());
			}
			//** if the entry is for a mini-view with focus on the miniview set the focus onto the miniview else the controlid or prevWndHwnd */
			if (entry.getPreview() != null && entry.getPreview() instanceof AbstractNotesControl
					&& entry.getPreview().getData("isFocusOnControl")!= null
					&& ((Boolean)entry.getPreview().getData("isFocusOnControl")).booleanValue())
			{
				if (this._logger.isLoggable(Level.FINEST)) {
					this._logger.log(Level.FINEST, "NotesMenuHandler::handleWindowActivated : Activating the NotesControl with isFocusOnControl flag set");
				}
				this.activateClient(((AbstractNotesControl)entry.getPreview()).getHandleNative(), true);
			}
			else
			{
				this.activateClient(entry.getControlId(), false);
			}
		}
	}

	public void handleWindowDeactivated(IWorkbenchWindow window) {
	}

	/**
	 * @param controlId the control id or preview handle of the notes part whose top menus are refreshed
	 * @param part the part to refresh the menus for, or null to look it up by controlId
	 */
	public void refreshMenus(int controlId, IViewPart part)
	{
		if (this._logger.isLoggable(Level.FINEST))
		{
			this._logger.log(Level.FINEST, "RefreshMenus entered NotesMenuHandler with controlId: "+controlId);
		}
		boolean isHwnd = false;
		if (part == null)
		{
			//safer to get the part based on controlId
			Collection c = this._partEntries.values();
			Iterator iter = c.iterator();
			for (; iter.hasNext();)
			{
				PartContributionEntry entry = (PartContributionEntry)iter.next();
				// The preview handle is checked before the control id. A match on it makes isHwnd
				// true, so the native call treats the id as a window handle.
				if (entry.getPreviewId() == controlId)
				{
					isHwnd = true;
					part =  entry.getPart();
					break;
				}
				else if (entry.getControlId() == controlId)
				{
					part =  entry.getPart();
					break;
				}
			}
			IWorkbenchPart part2 = NoteswcPluginUtil.getActivePart();
			boolean jViewPair = isJavaViewPair(part, part2);
			if (this._logger.isLoggable(Level.FINEST))
				_logger.log(Level.FINEST, "isJavaViewPair for Part1:"+part+" and part2:"+part2+" returned value:"+ jViewPair);
			// Without an explicit part, refresh happens only when the found part and the active
			// part are a registered pair with the same control id.
			if (part == null || !jViewPair) {
				//** if in some cases the part was not found then there's nothing further to do
				return;
			}
		}
		this.populateTopMenus(part, controlId, isHwnd);
	}

	/**
	 * @param part1
	 * @param part2
	 * @return returns true if the passed viewparts are both registered and have same controlids
	 */
	private boolean isJavaViewPair(IWorkbenchPart part1, IWorkbenchPart part2) {
		if (part1 == null || part2 == null)
			return false;
		PartContributionEntry entry1 = (PartContributionEntry)this._partEntries.get(part1);
		PartContributionEntry entry2 = (PartContributionEntry)this._partEntries.get(part2);
		if (entry1 == null || entry2 == null)
			return false;
		if (entry1.getControlId() == entry2.getControlId())
		{
			return true;
		}
		return false;
	}

	private void populateTopMenus(IViewPart part, int controlId, boolean isHwnd) {
		if (this._notesMenus == null)
		{
			if (this._logger.isLoggable(Level.FINE))
				this._logger.fine(NotesWcLogger.getResourceString("err.notes.menu.register.invalidstate"));
			return;
		}
		if (this._topMenuJob != null)
		{
			// Cancelling both jobs before overwriting the fields means only the most recent
			// part/control request is rendered. Earlier pending requests are dropped, not queued.
			this._topMenuJob.uiJob.cancel();
			this._topMenuJob.cancel();
			this._topMenuJob.part = part;
			this._topMenuJob.controlId = controlId;
			this._topMenuJob.isHwnd = isHwnd;
			this._topMenuJob.schedule();
		}
	}

	/**
	 * The rule conflicts only with itself, so jobs carrying it never run at the same time.
	 */
	final ISchedulingRule _menuScheduleJobRule = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule)
		{
			if (_menuScheduleJobRule == rule)
				return true;
			return false;
		}

		public boolean isConflicting(ISchedulingRule rule)
		{
			if (_menuScheduleJobRule == rule)
				return true;
			return false;
		}
	};

	private synchronized void removeMenus()
	{
		if (this._notesMenus != null)
			this._notesMenus.removeNotesMenus();
	}

	private void activateClient(int controlId, boolean isHwnd)
	{
		// The second argument is always 0 here.
		NotesNativeCalls.activate(controlId, 0, isHwnd, NotesMenuHandler.class);
	}

	private class TopMenuJob extends org.eclipse.core.runtime.jobs.Job {
		private UIJob uiJob;
		private IViewPart part;
		private int controlId;
		private boolean isHwnd;

		private boolean isDone;

		public TopMenuJob(String name) {
			super(name);
			this.setSystem(true);

			this.uiJob = getUIJob();
		}

		@Override
		protected IStatus run(IProgressMonitor arg0) {
			// isDone is false only while run is executing; the finally block resets it on every
			// exit path, including cancellation.
			this.isDone = false;
			long start = System.currentTimeMillis();
			try {
				// The fetch and the wait for the UI job both happen while holding the _notesMenus
				// lock. removeMenus and getNotesMenus lock the handler, not this object.
				synchronized (_notesMenus) {
					_notesMenus.setHandleNative(this.controlId, this.isHwnd);
					int errorCode = _notesMenus.getTopMenus();
					// A non-zero native error code ends the job without scheduling the UI step, so
					// the menu bar keeps its previous contents.
					if (errorCode != 0)
					{
						return Status.CANCEL_STATUS;
					}
					if (arg0.isCanceled())
					{
						return Status.CANCEL_STATUS;
					}
					this.uiJob.schedule();
					try {
						// Joining keeps the lock until the menus are rendered. An interrupt is
						// only logged and the job still reports OK.
						this.uiJob.join();
					} catch (InterruptedException e) {
						if (_logger.isLoggable(Level.FINEST))
							_logger.log(Level.FINEST, "Exception in joining to topmenu UI job", e);
					}
					return Status.OK_STATUS;
				}
			} finally {
				this.isDone = true;
				long end = System.currentTimeMillis() - start;
				if (PerformanceDataLogger.getInstance().isEnabled())
				{
					PerformanceDataLogger.getInstance().log("START: spawned the background Job to fetch menus information for headlessdb: "+
							this.controlId+ " at: "+start +" milliseconds.");

					PerformanceDataLogger.getInstance().log("END: The UI rendering of headless db's top menus took: "+ end+ " milliseconds.");
					PerformanceDataLogger.getInstance().logSeparator();
				}
			}
		}

		private UIJob getUIJob() {
			if (this.uiJob == null)
			{
				this.uiJob = new UIJob(NotesWcLogger.getResourceString("str.notes.menus.populatetopmenus")) {
					public IStatus runInUIThread(IProgressMonitor arg0) {
						// part is set to null when its view closes (see partClosed), so a pending
						// render for a closed part is skipped.
						if (TopMenuJob.this.part == null)
						{
							return Status.CANCEL_STATUS;
						}
						Shell shell = TopMenuJob.this.part.getSite().getShell();
						if (shell == null || shell.isDisposed() || shell.getMenuBar() == null)
							return Status.CANCEL_STATUS;
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (window == null)
							return Status.CANCEL_STATUS;
						_notesMenus.setMenuBarManager((MenuManager)((WorkbenchWindow)window).getMenuBarManager());
						_notesMenus.setSite(TopMenuJob.this.part.getSite());
						_notesMenus.setActionBars(TopMenuJob.this.part.getViewSite().getActionBars());
						IWorkbenchPage page = window.getActivePage();
						if (page == null || page.getActivePart() == null)
						{
							return Status.CANCEL_STATUS;
						}
						else
						{
							_notesMenus.setCompApp(false);
							boolean isCompApp = NoteswcPluginUtil.isCompAppOnDisplay();
							//don't need to populate menus if a compapp content is being put as top level on Standard perspectives
							//make it empty to avoid any displays using empty sets
							//NOTE: we can't do the same for preferences & newpage as those are done on every 
							//page in a compapp & hence can not be emptied here
							if (isCompApp && !NoteswcPluginUtil.isBookmarkablePreference(page.getPerspective().getId()))
							{
								_notesMenus.setCompApp(true);
							}
							IWorkbenchPart part2 = page.getActivePart();

							//if the part's shell is minimized then don't do anything else
							if (TopMenuJob.this.part.getViewSite().getShell().getMinimized())
								return Status.CANCEL_STATUS;

							PartContributionEntry partEntry2 = (PartContributionEntry)_partEntries.get(part2);
							PartContributionEntry partEntry = (PartContributionEntry)_partEntries.get(TopMenuJob.this.part);
							boolean isJViewPair = false;
							if (partEntry2 != null && partEntry != null
									&& partEntry2.getControlId() == partEntry.getControlId())
							{
								isJViewPair = true;
							}
							// Populate when the active part is the requested one or its pair (same
							// control id). Only then does it become the last active entry.
							if (part2 == TopMenuJob.this.part || isJViewPair)
							{
								_notesMenus.populateTopMenus();
								if (_logger.isLoggable(Level.FINEST))
								{
									_logger.log(Level.FINEST, "NotesMenuHandler is setting focus to same part: "+part2);
								}
								//** update the lastactivepartentry
								_lastActivePartEntry = (PartContributionEntry)_partEntries.get(TopMenuJob.this.part);
								return Status.OK_STATUS;
							}
							if (part2 != null)
							{
								if (page.isPartVisible(part2))
								{
									boolean isNotesContentPart = NoteswcPluginUtil.isNotesContentPart(part2);
									// Another visible, non-Notes part is active, so leftover dummy
									// menus are removed instead of populating.
									if (!isNotesContentPart)
									{
										_notesMenus.removeDummyMenus();
									}
								}
								return Status.OK_STATUS;
							}
							return Status.OK_STATUS;
						}

					}
				};
				this.uiJob.setSystem(true);
			}
			return this.uiJob;
		}
	}
}
