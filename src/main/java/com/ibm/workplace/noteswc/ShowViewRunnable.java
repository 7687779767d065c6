package com.ibm.workplace.noteswc;

import com.ibm.rcp.topology.Navigation;
import com.ibm.rcp.ui.launcher.IPlaceholderProvider;
import com.ibm.rcp.ui.launcher.SwitcherGroupInfo;
import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.noteswc.editors.EditorContextHelper;
import com.ibm.workplace.noteswc.util.GroupingInfoUtil;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesGroupingInfo;
import com.ibm.workplace.noteswc.views.NotesView;
import com.ibm.workplace.noteswc.views.NotesViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;

public class ShowViewRunnable implements Runnable
{

	private static Logger s_logger = NotesWcLogger.get();

	private NotesViewContext _context;

	private String _firstLevelID;

	private String _secondLevelID;

	private String _thirdLevelID;

	private IPerspectiveDescriptor _pDesc;

	private IWorkbenchWindow _window;

	private GroupingInfoUtil _groupingInfoUtil = GroupingInfoUtil.getInstance();

	private SwitcherService _switcher;

	private SwitcherParam _param;

	private SwitcherGroupInfo _groupInfo;

	private String _notesUrl;

	private boolean _openInNewWindow;

	private String _lazyItemPerspectiveId = null;

	private String _openedPerspId = null;
	
	private String _clientType = null;

	public ShowViewRunnable(NotesViewContext context)
	{
		_context = context;
	}

	private void initialize()
	{
		_notesUrl = _context.getUrl();
		_firstLevelID = _context.getFirstLevelID();
		_secondLevelID = _context.getSecondLevelID();
		_thirdLevelID = _context.getDesignAlias();
		_window = _groupingInfoUtil.getReferenceWindow(_context);
		_switcher = NoteswcPlugin.getDefault().getSwitcherService();

		_param = new SwitcherParam(_window);
		_param.setInput(_context);
		_param.setTitle(_context.getTitle());
		_param.setViewId("com.ibm.workplace.noteswc.views.NotesView");

		// Only mode 3 combined with open-in-new-window selects the new-window personality, and
		// only then is _openInNewWindow set.
		int mode = _groupingInfoUtil.getRelevantMode(_context.getPrimaryLocation(),_context.isOpenInNewWindow());
		_param.setMode(mode);
		if (_context.isOpenInNewWindow() && mode == 3)
		{
			_param.setPersonalityId("com.ibm.rcp.platform.internal.launchInNewWindowpersonality");
			_openInNewWindow = true;
		}
        _groupInfo = _groupingInfoUtil.getRelevantGroupInfo(_context.getPrimaryLocation());
        _param.setGroupInfo(_groupInfo);
        
        // this is how we differentiate between Notes WC and Notes Designer...
        _clientType = _context.getClientType();
	}

	public void run()
	{
		initialize();
		// A native handle that is already registered means this view is open. Returning here stops
		// a second NotesView from being created for the same handle.
		if (NotesView.hasNotesViewHandle(_context.getHandleNotesNative()))
		{
			if (s_logger.isLoggable(Level.FINE))
				s_logger.log(Level.FINE, "The hwnd:" + _context.getHandleNotesNative()
						+ " already exists in our hashtable: " + NotesView.winHandleTable);
			return;
		}

		try
		{
			org.eclipse.ui.IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = NoteswcPluginUtil.getPrimaryWindow();

			// Designer contexts never go through the switcher. They open as an editor in the
			// designer window, and run() always returns after this block, even when that window is
			// missing.
			if ("DESIGNER".equalsIgnoreCase(_clientType))
			{
				IWorkbenchWindow designerWindow = NoteswcPluginUtil.getDesignerWindow();
				if (designerWindow != null) { // just to be safe ...
					window = designerWindow;
					IWorkbenchPage page = window.getActivePage(); // grab designer page ...
					try {
						// if we are handling a designer element, let's treat it a bit differently
						// from the rest of the framework ...
						if(_context.getUrl() == null || _context.getUrl().trim().equals(""))
						{
							EditorContextHelper.getInstance().showEditor(page, "com.ibm.workplace.noteswc.editors.NotesEditorPart", String.valueOf(_context.getHandleNotesNative()), _context, true);							
						}
						else
						{
							String documentURL = _context.getUrlWithPath();
							if(documentURL==null || documentURL.length()==0)
							{
								documentURL = _context.getUrl();
							}

							if(documentURL != null)
							{
								// The open time in milliseconds becomes the editor's secondary ID,
								// so each open gets a distinct editor instance. It is stored under
								// the URL plus "?OpenDesign" only when the part actually opened.
								String openTime = String.valueOf(System.currentTimeMillis()); 							
		
								// open up the designer element in the designer canvas ...
								IEditorPart part = EditorContextHelper.getInstance().showEditor(page, "com.ibm.workplace.noteswc.editors.NotesEditorPart", openTime, _context, true);																
							
								if(part != null)
								{						
									// part opened successfully
									NotesView.getSecondaryIdMap().put(documentURL+"?OpenDesign", openTime);
								}
							}
						}
					} catch (PartInitException e) {
						if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
							NotesWcLogger.get().finest("NotesListener::ShowViewRunnable:Exception in showing NotesView part: " + e.getMessage());
						}
					}
				}
				return;
			} 
			
			boolean bShowGettingStart = false;
			
			// For the homepage location, the homepage perspective is shown first. A queued first
			// perspective is then scheduled as a separate UI job, so it opens after the homepage
			// is up.
			if(_context.hasLocation(4))
			{
				// In case of Notes Homepage, we should first activate the Homepage and then 
				// ... process any other perspective which corresponds to a queued clickevent.
				
				boolean bHomepageExists = false;				
				boolean bDiscoverExists = false;
				IWorkbenchPage activePage = window.getActivePage();
				
				if (activePage !=  null) {
					IPerspectiveDescriptor[] perspDescriptors = activePage.getOpenPerspectives();
					for (int i = 0; i < perspDescriptors.length; i++)
					{
						if (perspDescriptors[i] !=null )
						{
							if ("com.ibm.rcp.gettingstarted.GettingstartPerspective".equals(perspDescriptors[i].getId()) ) {
								bDiscoverExists = true;								
							} else
							if ("com.ibm.workplace.noteswc.homepage.perspective".equals (perspDescriptors[i].getId())) {
								bHomepageExists = true;
							}
						}
						// The loop stops early once both perspectives have been seen; nothing else
						// is looked for.
						if (bDiscoverExists && bHomepageExists) // optimization ...
							break;
					} 
				}
				
				// At this point, the homepage needs to be shown.
				// After the homepage is shown, the stored first perspective is shown
				// if there is one ...

				_context.setNotesInternal(65515);
				NotesViewHelper.setPartContext(_context, this); 

				/* Make the homepage as the first view for next time ...								
				*/
				LauncherItemProvider.updateHomePreference ("com.ibm.workplace.noteswc.homepage.perspective");

				// first show the homepage					
				try
				{
					workbench.showPerspective("com.ibm.workplace.noteswc.homepage.perspective", window);
					replaceRestoreTab();
				}
				catch (WorkbenchException e) 
				{
					if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
						NotesWcLogger.get().log(Level.FINEST,"NotesListener::ShowViewRunnable:Exception in showing Noteshomepage: ",e);
					}
				}

				if (LauncherItemProvider.isHomeAutoStarted())
				{
					// After an auto-start, the homepage is treated as not existing. The method
					// then returns below and leaves the focus to the controller, instead of
					// opening the item through the switcher.
					bHomepageExists = false;	// next time if we are back to the homepage, it should behave as a placeholder ...
					LauncherItemProvider.setIsHomeAutoStarted (false);
					if (LauncherItemProvider.isDiscoverForeground() && bDiscoverExists) {
						bShowGettingStart = true;
					}

					String firstPersp = NoteswcPluginUtil.getFirstNotesPerspectiveOpened();
					
					// Scheduling is skipped when the remembered perspective is the homepage
					// itself, since it was just shown.
					if (firstPersp != null && !firstPersp.equals("com.ibm.workplace.noteswc.homepage.perspective"))
					{						
						NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob("HomePageFirstLaunch"){
							public IStatus runInUIThread (IProgressMonitor monitor)
							{
								try
								{
									// The value is read again inside the job, because it may have
									// changed between scheduling and running. It is cleared
									// afterwards so it is used only once.
									String firstPersp = NoteswcPluginUtil.getFirstNotesPerspectiveOpened();
									if (firstPersp != null)
									{									
										PlatformUI.getWorkbench().showPerspective(firstPersp,NoteswcPluginUtil.getPrimaryWindow());
									}
									else if (s_logger.isLoggable(Level.FINE))
									{
										s_logger.log(Level.FINE,"Showing of a null perspective is avoided!");
									}
								}
								catch (WorkbenchException e) 
								{
									if (NotesWcLogger.get().isLoggable(Level.FINEST)) 
									{
										NotesWcLogger.get().log(Level.FINEST, "NotesListener::ShowViewRunnable:Exception in showing this perspective : " + NoteswcPluginUtil.getFirstNotesPerspectiveOpened(),e);
									}
								}
								
                                // now reset the value
								// as it is a one-time remembered perspective ...
								NoteswcPluginUtil.setFirstNotesPerspectiveOpened(null);

								return Status.OK_STATUS;
							}
						};
						uiJob.schedule();										
					}
				}  
				
				// When the homepage was already open, execution falls through and the item is also
				// shown through the switcher.
				if (! bHomepageExists)	
					// For all other linked perspectives, controller will handle its focus. 
					return;	
			}

			// Check to see if it is a page, clone it and load it...
			if(_context.getDesignAlias() != null) {
				// A design alias means the item may be a page. If cloning yields a perspective ID,
				// that perspective is shown and the switcher is bypassed; if cloning fails, the
				// normal path is used.
				try {
					ClonePageHelper helper = new ClonePageHelper();
					String pd = helper.findAndClonePage(_context);
					if(pd != null) {
						PlatformUI.getWorkbench().showPerspective(pd, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
						return;
					}
				} catch(Exception e) {
					NotesWcLogger.get().info("Error occurred while trying to clone and load Page : " + e);
				}
			}

			// With no URL, the native handle serves as the secondary ID. A URL-based open gets a
			// time-based ID instead, which is stored after show() so the same URL can reuse it.
			if (_notesUrl == null || _notesUrl.trim().equals("")) {
				_param.setSecondaryId(_context.getHandleNotesNative()+"");
			} else {
				if (_notesUrl != null) {
					replaceRestoreTab();
					String currentTime = String.valueOf(System.currentTimeMillis());
					_param.setSecondaryId(currentTime);
				}
			}

			// Pre-grouping runs only in open mode 2, only when no lazy placeholder was found, only
			// for a same-window open, and only when a first-level ID exists. A lazy placeholder is
			// recycled further down, so resolving a grouping perspective as well would target two
			// perspectives for one item.
			if (_groupingInfoUtil.getOpenMode() == 2
					&& _lazyItemPerspectiveId == null && ! _openInNewWindow
					&& _firstLevelID != null)
			{
				// This launch item is starting for the first time - resolve the
				// ... first available NotesGroupingInfo from the stored ones...

				_param = performPreGroupingWork(_param);
				// If it exists, the mode and perspectiveid will be set.
				// If not found, the item will show in one of existing perspective.
			}

			SwitcherResult result = _switcher.show(_param);

			if (bShowGettingStart) {
				try
				{
					PlatformUI.getWorkbench().showPerspective("com.ibm.rcp.gettingstarted.GettingstartPerspective", window);
				}
				catch (WorkbenchException e) 
				{
					if (NotesWcLogger.get().isLoggable(Level.FINEST)) 
						NotesWcLogger.get().log(Level.FINEST,"NotesListener::ShowViewRunnable:Exception in showing Noteshomepage: ",e);
				}
			}
			// result is dereferenced here before the null check below, so show() is expected to
			// return a non-null result.
			_pDesc = result.getPerspective();

			// keep the secondaryId around, so it can be reused
			// when the same url is opened again
			if(result != null && result.getViewReference() != null && _notesUrl != null && !_notesUrl.trim().equals(""))
			{
				NotesView.getSecondaryIdMap().put(_notesUrl, _param.getSecondaryId());
			}

			// The placeholder can only be recycled into the perspective the switcher actually
			// returned, and only if the switcher implements IPlaceholderProvider. The lazy entry
			// for this URL is then removed so the placeholder is not matched again.
			if (_pDesc != null && _lazyItemPerspectiveId != null && _switcher instanceof IPlaceholderProvider)
			{								
				boolean recycled = ((IPlaceholderProvider)_switcher).recyclePlaceHolder(_lazyItemPerspectiveId, _pDesc.getId());
				NoteswcPlugin.removeLazyPerspectiveEntry(_notesUrl);
				if (s_logger.isLoggable(Level.FINE)) 
					s_logger.log(Level.FINE, "Recycling of lazyPersp: " + _lazyItemPerspectiveId + " with new perspectiveId: " + _pDesc.getId() + " returned: " + recycled);
			}

			// Bring the window to the front only when the context asks for focus.
			if(_context.isFocusWindow())	// _focusHint
			{
				Shell shell = result.getWindow().getShell();
				if(shell.getMinimized())
				{
					shell.setMinimized(false);
				} 			
				shell.setActive();
				shell.forceFocus();
			}
														
			// A view opened in a new window records the client type and window reference on that
			// window's shell, and becomes the reference window for this window reference. The
			// second-level ID is cleared, so grouping info is stored under the first-level ID.
			if (_openInNewWindow)
			{
				_window = result.getWindow();

				// for hotkey switching to actually work in a new window,
				// clientType should now become per-window and handler should work for that
				_window.getShell().setData("clientType", _context.getClientType());
				_window.getShell().setData("winref", _context.getWindowReference());

				_groupingInfoUtil.setReferenceWindow(_context.getWindowReference(),_window);
				_secondLevelID = null;
				if (s_logger.isLoggable(Level.FINE))
					s_logger.log(Level.FINE, "Opened the perspective in new workbench window " + _window);
			}

			// If no perspective, we are doing incremental grouping.
			// Don't put item, and tab entries in groupUtilTable, since 
			// no perspective-id corresponds to it.
			storeGroupingTabInfo(); // put info of this site in our Util table...
		}
		catch (PartInitException e)
		{
			if (s_logger.isLoggable(Level.FINEST)) 
			{
				s_logger.finest("NotesListener::ShowViewRunnable:Exception in showing NotesView part: " + e.getMessage());
			}
			return;
		}
	} // run

	/*
	 * For preview pages, we need to reset the "replace state" ...
	 * - we keep a set of tabs which were used in last session
	 * - lazy restore is done on preview pages and new preview pages must replace an "add" state
	 */
	private void replaceRestoreTab()
	{
		String externalUrl = _context.getExternalUrl(); 
		// A "notes:" external URL without "dbid=" is looked up by the external URL; every other
		// case is looked up by _notesUrl.
		if (externalUrl != null
				&& externalUrl.indexOf("notes:") != -1
				&& externalUrl.indexOf("dbid=") == -1) // it is a frame block preview link, not the dbid style link to a view from Open Page dialog more menu
		{
			_lazyItemPerspectiveId = NoteswcPlugin.getLazyLoadPerspective(externalUrl, false);
		}
		else	// if preview page tab is found, then make sure we avoid getting into it	
			_lazyItemPerspectiveId = NoteswcPlugin.getLazyLoadPerspective(_notesUrl, false);

		if (_lazyItemPerspectiveId == null)	// no lazy preview page
		{
			if (!NoteswcPlugin._prevSessionTabs.isEmpty())
			{
				String urlKey = null;
				if (externalUrl != null
						&& externalUrl.indexOf("notes:") != -1
						&& externalUrl.indexOf("dbid=") == -1) // it is a frame block preview link, not the dbid style link to a view from Open Page dialog more menu
				{
					// Restored-tab keys are compared in lower case using the English locale, so
					// the result does not depend on the default locale's case rules.
					urlKey = externalUrl.toLowerCase(Locale.ENGLISH); // make sure tab urlpath is case-insensitive 
					_openedPerspId = NoteswcPlugin.getRestoredPerspective(urlKey);
				}
				else
				{
					// This branch assumes _notesUrl is non-null. Both callers reach it only after
					// the URL check or the homepage path.
					urlKey = _notesUrl.toLowerCase(Locale.ENGLISH); // make sure tab urlpath is case-insensitive 
					_openedPerspId = NoteswcPlugin.getRestoredPerspective(urlKey);
				}
																			
				if (_openedPerspId != null && _window.getActivePage() != null)
				{
					IPerspectiveDescriptor[] descriptors = _window.getActivePage().getOpenPerspectives();
					IPerspectiveDescriptor openPersp = null;
					IPerspectiveDescriptor activePersp = _window.getActivePage().getPerspective();
					for (int i=0; i<descriptors.length; i++)
					{
						if (!_openedPerspId.equalsIgnoreCase(descriptors[i].getId()))
							continue;
						// An open perspective restored from the last session is closed only if it
						// is not the active one. Whatever matched, the loop stops at the first
						// perspective whose ID matches case-insensitively.
						if (!descriptors[i].equals(activePersp))
						{
							// we have found an older perspective to close (eventually remove it from tabsequences ...)
							_window.getActivePage().closePerspective(descriptors[i], false, true);
							openPersp = descriptors[i];
						}
						break;
					}
					// If no inactive restored perspective was closed, the entry is still dropped
					// from _prevSessionTabs, so later opens of the same URL skip this lookup.
					if (openPersp == null)
					{
						// getRestorePerspective didn't find the perspective to close - clean up anyway ...
						NoteswcPlugin._prevSessionTabs.remove(_openedPerspId);
					}
				}
			}
		}
		
		// Once a lazy placeholder perspective is known, the switcher must not show a perspective
		// itself. Mode 2 is kept as it is; any other mode is forced to 1 so the item lands in the
		// placeholder, which run() recycles after show().
		if (_lazyItemPerspectiveId != null)
		{
			_param.setShowPerspective(false);
			if (_param.getMode() != 2)
				_param.setMode(1);
		}
	}

	private void storeGroupingTabInfo()
	{
		if (_pDesc != null)
		{
			if (_secondLevelID != null)
			{
				// this is a second level item . So , put with second level id
				_groupingInfoUtil.storeGroupingInfo(_secondLevelID,_pDesc, _window);

			}
			else if (_firstLevelID != null && _secondLevelID == null)
			{
				// or we can put this item in the first level with its brand code 
				_groupingInfoUtil.storeGroupingInfo(_firstLevelID,_pDesc, _window);

			}
		}
	}

	private IPerspectiveDescriptor findOpenPerspectiveById ( String perspectiveId)
	{
		// This assumes the window has an active page, unlike findMatchingPerspective, which
		// returns null when there is none.
		IPerspectiveDescriptor[] pDesc = _window.getActivePage().getOpenPerspectives();
		for (int i=0; i<pDesc.length; i++)
		{
			if (perspectiveId.equalsIgnoreCase(pDesc[i].getId()))
			{
				return pDesc[i];
			}
		}

		return null;
	}

	private SwitcherParam performPreGroupingWork (SwitcherParam param)
	{
		SwitcherGroupInfo groupInfo = param.getGroupInfo();
		int mode = 0;
		IPerspectiveDescriptor perspectiveDescriptor = null;
		perspectiveDescriptor = resolvePerspectives();

		if (perspectiveDescriptor != null)
		{
			String id = perspectiveDescriptor.getId();
			// A '#' suffix is stripped only when it is not the first character. For example,
			// "abc#2" becomes "abc", while "#x" is kept unchanged.
			int index = id.indexOf("#");
			if (index > 0)
			{
				// strip the suffix after '#'
				id = id.substring(0, index);
			}

			param.setPerspectiveId(id);
		} else 
		{
			// No grouping perspective exists, this is a case for an incremental grouping
			groupInfo.setGroupStyle(2);
			mode = 1;
			String databaseTitle = _context.getTitle(2);
			param.setTitle(databaseTitle);
		}
		param.setGroupInfo(groupInfo);
		param.setMode(mode);
		return param;
	}

	/**
	 * Resolves the perspective descriptor
	 *
	 * @return perspective descriptor or <code>null</code> if not found
	 */
	private IPerspectiveDescriptor resolvePerspectives()
	{
		IPerspectiveDescriptor perspectiveDescriptor = null;
		Object groupingInfo = null;
		if (_thirdLevelID != null && _secondLevelID != null)
		{
			perspectiveDescriptor = findMatchingPerspective(_thirdLevelID,_secondLevelID);
		}
		if (perspectiveDescriptor == null && _thirdLevelID != null)
		{
			perspectiveDescriptor = findMatchingPerspective(_thirdLevelID,null);
		}
		if (perspectiveDescriptor == null && _secondLevelID != null) {
			groupingInfo = _groupingInfoUtil.getGroupingInfo(_secondLevelID, _window);
			if (groupingInfo == null) {
				perspectiveDescriptor = findOpenPerspectiveById(_secondLevelID);
			}
			else {
				perspectiveDescriptor = ((NotesGroupingInfo) groupingInfo).getPerspectiveDescriptor();
			}
		}
		if (perspectiveDescriptor == null) {
			groupingInfo = _groupingInfoUtil.getGroupingInfo(_firstLevelID, _window);
			if (groupingInfo != null) {
				perspectiveDescriptor = ((NotesGroupingInfo) groupingInfo)
				.getPerspectiveDescriptor();
			}
		}
		if (perspectiveDescriptor != null)
		{
			if (s_logger.isLoggable(Level.FINE)) 
			{
				s_logger.log(Level.FINE, "Grouping theme enabled . Found perspective with id = "
						+ perspectiveDescriptor.getId());
			}
		}

		return perspectiveDescriptor;
	}

	/**
	 * Finds a matching perspective. The open perspectives whose ID equals the
	 * given perspective ID, or whose ID prefix before "_" equals the context's
	 * hash ID, are collected; of those, the first whose navigation views (or
	 * forms) contain the given alias is returned.
	 *
	 * @param alias the design alias
	 * @param perspectiveID the second-level grouping ID
	 * @return the first matching perspective or <code>null</code> if not found
	 */
	private IPerspectiveDescriptor findMatchingPerspective(String alias, String perspectiveID)
	{
		ArrayList matchingPerspectiveList = new ArrayList();
		IPerspectiveDescriptor matchingPerspective = null;
		IWorkbenchPage activePage = _window.getActivePage();
		if (activePage == null) return null;
		IPerspectiveDescriptor[] perList = activePage.getOpenPerspectives();
		for(int j=0; j<perList.length ; j++)
		{
			String descriptorId = perList[j].getId();
			if (descriptorId.length() == 0) continue;
			// An exact ID match ends the scan, so perspectives after it are never collected even
			// if their hash prefix matches.
			if (descriptorId.equals(perspectiveID))
			{
				matchingPerspectiveList.add(perList[j]);
				break;
			}
			else
			{
				// The hash prefix is the part of the ID before the first '_'. For example,
				// "h1_view" gives "h1"; an ID without '_' is never hash-matched.
				int underscorePos = descriptorId.indexOf("_");
				String perId = null;
				if (underscorePos != -1) 
					perId = descriptorId.substring(0, descriptorId.indexOf("_"));
				if (perId != null && perId.equals(_context.getHashId()))
				{
					matchingPerspectiveList.add(perList[j]);
				}
			}
		}
		Iterator iter = matchingPerspectiveList.iterator();
		while (iter.hasNext())
		{
			matchingPerspective = (IPerspectiveDescriptor)iter.next();
			if (matchingPerspective != null)
			{
				// Double check to make sure that the view was really for the right url and the ID wasn't just a coincidence
				Navigation nav = NoteswcPlugin.getDefault().getTopologyHandler().getNavigation(matchingPerspective.getId());
				if (nav != null)
				{
					String designName = alias;
					// Primary location 1 checks the navigation's view names, and every other
					// location checks its form names. The comparison is case-insensitive, and a
					// null alias matches nothing.
					if (_context.getPrimaryLocation() == 1) 
					{
						String[] views = nav.getPreference("com.ibm.rcp.views");
						if (designName != null)
						{
							designName = designName.toLowerCase();
							for(int c=0; c<views.length; c++)
							{
								if (views[c].toLowerCase().equals(designName))
								{	
									return matchingPerspective;
								}
							}
						}
					}
					else 
					{
						String[] forms = nav.getPreference("com.ibm.rcp.forms");
						if (designName != null)
						{
							designName = designName.toLowerCase();
							for(int c=0; c<forms.length; c++)
							{
								if (forms[c].toLowerCase().equals(designName))
								{	
									return matchingPerspective;
								}
							}
						}
					}
				}
			}
		}

		return null;   
	} // findMatchingPerspective

} // class ShowViewRunnable
