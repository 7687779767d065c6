/*
 * Builds Eclipse context menus from Notes context-menu descriptions. The static getMenu sends an
 * XML request through NotesDispatcherService, parses the reply into a Vector of NotesMenuItem, and
 * wraps it in a MenuManager registered with the part's site. The instance method create stores the
 * items and schedules a UI job that finds or builds the menu for the Notes view or preview
 * control, then shows it. Every time a menu is about to show, the manager's listener queues the
 * previous contributions for disposal, adds a LiveName submenu for the current selection, and
 * rebuilds the Notes actions, turning backslash paths into submenus. _menuItems is shared between
 * create and that listener under _menuItemsLock.
 */
package com.ibm.workplace.noteswc.contextmenus;

import com.ibm.csi.types.DocumentSummary;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenuContent;
import com.ibm.rcp.realtime.livenames.LiveNameSelection;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.action.OpenInNewWindowAction;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.menus.NotesMenuActionExtensions;
import com.ibm.workplace.noteswc.menus.NotesMenuHandler;
import com.ibm.workplace.noteswc.menus.NotesMenusUtil;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.IObjectActionContributor;
import org.eclipse.ui.internal.ObjectActionContributorManager;
import org.eclipse.ui.progress.UIJob;

public class NotesContextMenus {
	/**
	 * Used by addLiveNameActions to log a NullPointerException from the contributor manager at
	 * FINEST.
	 */
	private static Logger s_logger = NotesWcLogger.get();
	
	/**
	 * Id given to the LiveName submenu manager, which is added ahead of the Notes items.
	 */
	private static final String LIVENAME_MENU = "LiveNameMenu"; //$NON-NLS-1$
	
	/**
	 * Key under which both getMenu methods store the display's cursor location on the Menu's data
	 * when they return it.
	 */
	private static final String CURSOR_PROP = "cursorLocation";
	
	/**
	 * The String representation of the LiveName class used for the Class Context Menu feature.
	 * Used to identify the com.ibm.rcp.realtime.livenames.LiveNameSelection context menu feature
	 */
	public static String LIVENAME_OBJECTCLASS_NAME = "com.ibm.rcp.realtime.livenames.LiveNameSelection";
	
	/**
	 * Parsed NotesMenuItem list; createContextMenu iterates it without a null check, so it must be
	 * set before a menu built by this instance is shown.
	 */
	private Vector _menuItems;
	private Object _menuItemsLock = new Object();
	/**
	 * Window handle from create; 0 makes getMenu skip the NotesView lookup and go straight to the
	 * preview part.
	 */
	private int _hWnd;
	/**
	 * Items added to the root menu during one showing, plus every submenu made by createManager at
	 * any depth; moved to _disposeItems at the start of the next showing.
	 */
	private final Vector _contribItems = new Vector();
	/**
	 * Created on first use and then reused: a later showing cancels any pending run and schedules
	 * it again.
	 */
	private UIJob disposeContextMenuJob;
	
	/**
	 * Queue drained by the dispose job; it can build up over several showings if the job has not
	 * run yet.
	 */
	private final Vector _disposeItems = new Vector();

	/**
	 * Notes command id whose items get an OpenInNewWindowAction instead of a NotesAction when they
	 * need an action handler.
	 */
	private static final String OPEN_IN_NEWWINDOW_ID = "1610760962";//$NON-NLS-1$
		
	/**
	 * returns a menu from the xml menu description
	 *
	 * @param id
	 * 			String identifier for context menu posted when displayed
	 * @param control
	 *       Control representing the parent widget for the menu
	 * @param type
	 *        int identifying the type of Context Menu
	 * @param hWnd
	 *        int ipc handle used to get window specific information
	 * @return
	 *        Menu created or null
	 */
	public static Menu getMenu(String id, Control control, int type, int hWnd){
		// request returns null when no reply bytes came back, and then no menu is built.
		NotesContextMenuReader reader = request(type, hWnd);
		if(reader == null) {
			return null;
		}
		
		// The reader's result is treated as a Vector of NotesMenuItem.
		Vector menuItems = (Vector)reader.getResultObject();
		// A fresh instance per call; the manager's listener belongs to it, so its items are
		// rebuilt into the menu on each showing.
		NotesContextMenus context = new NotesContextMenus();
		context._menuItems = menuItems;
		MenuManager man = context.createMenuManager();
		// Registering under id lets object contributions for that id join the menu; skipped when
		// no part maps to the handle.
		IWorkbenchPart part = NotesView.getViewPart(hWnd);
		if (part != null) {
			part.getSite().registerContextMenu(id, man, part.getSite().getSelectionProvider());
		}
		
		Menu menu = man.createContextMenu(control);
		if (menu != null && menu.getDisplay() != null) {
			// The cursor location is captured here, when the menu is created, not when it is later
			// shown.
			menu.setData(CURSOR_PROP, menu.getDisplay().getCursorLocation());
		}
		return menu;
	}
	
	
	
	/**
	 * returns a menu object for the notes context menu at the receipt of 
	 * a Menu message
	 *
	 * @param type
	 * 			Specifies the context menu type
	 * @param hWnd
	 * 			Handle of the window
	 *@return
 	 *		   the NotesContextMenuReader reader
	 */
	
	private static NotesContextMenuReader request(int type, int hWnd) {
		NotesContextMenuReader response = null;
		// Slot 0 receives the reply bytes and slot 1 the error bytes from the dispatcher.
		byte[][] responseAndError = new byte[2][];
		//--- create the string that will be used to send the request ---
		try {
			StringBuffer xmlReq = new StringBuffer("<request><contextmenu");//$NON-NLS-1$   
			// For type 3 and hWnd 42 the request becomes <request><contextmenu type="3"
			// hWnd="42"></contextmenu></request>; with hWnd 0 the hWnd attribute is left out.
			xmlReq.append(new StringBuilder(" type=\"").append(type).append("\"").toString());//$NON-NLS-1$
			
			//add the window handle if present
			if(hWnd != 0) {
				xmlReq.append(new StringBuilder(" hWnd=\"").append(hWnd).append("\"").toString());//$NON-NLS-1$
			}
			xmlReq.append("></contextmenu>");//$NON-NLS-1$
			xmlReq.append("</request>");//$NON-NLS-1$
			// The request is sent only when the version check passes; otherwise slot 0 stays null
			// and null is returned.
			if (NotesNativeCalls.isCorrectNotesVersion()) {
				NotesDispatcherService.getInstance().sendMessageFromUIThread(xmlReq.toString() , responseAndError);
			}
		} catch (Throwable e) {}
		if (responseAndError[0] == null) {
			return response;
		}
		try {
			ByteArrayInputStream bis = new 
			ByteArrayInputStream(responseAndError[0]);
			response = new NotesContextMenuReader(bis);
			// If Parse throws ParserException the trace is printed and the reader is still
			// returned.
			response.Parse();
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return response;		
	}
	
	/**
	 * stores the menu items and shows the context menu for the window
	 *
	 * @param items
	 * 			the menu items to display
	 * @param hwnd
	 *        the handle to the window 
	 */	
	public void create(Vector items, int hwnd) {
		// Replacing the list under the lock keeps it from changing while createContextMenu is
		// iterating it.
		synchronized (_menuItemsLock) {
			_menuItems = items;
		}
		_hWnd = hwnd;
		// Widgets must be touched on the UI thread, so finding and showing the menu runs in a
		// UIJob; setSystem keeps it out of the progress display.
		UIJob ccm = new UIJob(NotesWcLogger.getResourceString("str.notes.contextmenus.create")) { //$NON-NLS-1$
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				final Menu menu = getMenu();
				if(menu != null) {
					// On GTK the last event time is updated first, and Notes is told the menu
					// status (1 while shown, 0 once hidden); the listener removes itself on hide,
					// so it covers one showing.
					if(SWT.getPlatform().equals("gtk")){//$NON-NLS-1$
						NotesNativeCalls.updateLastSWTEventTime();
						MenuAdapter adapter = new MenuAdapter() {
							@Override
							public void menuShown(MenuEvent me){
								NotesNativeCalls.setNotesMenuStatus(1);
							}
							@Override
							public void menuHidden(MenuEvent event) {
								NotesNativeCalls.setNotesMenuStatus(0);
								menu.removeMenuListener(this);
							}
						};
						menu.addMenuListener(adapter);
					}
					// Making the menu visible fires the manager's listener, which fills it at this
					// moment.
					menu.setVisible(true);
				}
				return Status.OK_STATUS;
			}				
		};
		ccm.setSystem(true);
		ccm.schedule();
	}
	
	/*
	 * returns the context menu of the Notes view or of the preview control for the window handle
	 * 
	 */
	private Menu getMenu(){
		Menu menu = null;
		IWorkbenchPart part = null;
		if (_hWnd != 0) {
			part = NotesView.getNotesView(_hWnd);
		}
		
		if (part instanceof NotesView){
			NotesView notesView = (NotesView) part;
			
			// The first call for a view creates, stores and registers a manager; later calls reuse
			// the control's existing menu, whose listener belongs to the instance that first built
			// it and rebuilds from that instance's _menuItems.
			MenuManager menuManager = notesView.getContextMenuManager();
			if (menuManager == null) {
				menuManager = createMenuManager();
				notesView.setContextMenuManager(menuManager);
				Composite comp = notesView.getNotesControl();
				menu = menuManager.createContextMenu(comp);
				comp.setMenu(menu);
				part.getSite().registerContextMenu(menuManager, part.getSite().getSelectionProvider());
			} else {
				menu = notesView.getNotesControl().getMenu();
			}
		} else {
			//check for Preview Menus
			part = NotesMenuHandler.getInstance().getPreviewPart(_hWnd);
			// A preview control that already has a menu keeps it unchanged; a null control leaves
			// menu null, so nothing is shown.
			if(part instanceof IViewPart){
				Composite comp = NotesMenuHandler.getInstance().getPreviewControl((IViewPart)part);
				MenuManager menuManager = null;
				if(comp!=null){
					menu = comp.getMenu();
					if (menu == null){
						menuManager = createMenuManager();
						part.getSite().registerContextMenu(menuManager, part.getSite().getSelectionProvider());
						menu = menuManager.createContextMenu(comp);
						comp.setMenu(menu);
					} 
				}
			}
		} 
		// Logged only when neither a NotesView nor a preview part was found for the handle.
		if(part==null && NotesWcLogger.get().isLoggable(Level.FINEST)) NotesWcLogger.get().finest("Did not find ViewPart to display Context Menus");
		if (menu != null && menu.getDisplay() != null) {
			menu.setData(CURSOR_PROP, menu.getDisplay().getCursorLocation());
		}
		return menu;
	}
	
	private MenuManager createMenuManager() {
		MenuManager manager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// With remove-all-when-shown the manager is emptied before each showing, so the listener
		// builds the whole content every time.
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {

			/* (non-Javadoc)
			 * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
			 */
			public void menuAboutToShow(IMenuManager manager) {
				// dispose of the notes menu items created for the previous display
				disposeNotesContextMenus();

				// now lets clear our vector
				_contribItems.clear();
				
				// The LiveName submenu and its separator are added first, so they appear above the
				// Notes items.
				addLiveNameContextMenu(manager);
				createContextMenu(manager);				
			}			
		});
		
		return manager;
	}
	
	/**
	 * Example: an item with path "File\Export\Csv" creates or finds the "File" submenu, then
	 * "Export" within it, and adds the item there under its own name; an item with a null path is
	 * never added.
	 */
	private void createContextMenu(IMenuManager menuManager) {
		
		// Cleared if any extension hook, before or after any item, asks to hide additions; checked
		// only after all items are placed.
		boolean additions = true;
		
		synchronized (_menuItemsLock) {
			for (int i = 0; i < _menuItems.size(); i++) {
				IMenuManager manager = menuManager;
				NotesMenuItem item = (NotesMenuItem)_menuItems.get(i);				
				String path = item.getPath();
				
				while (path != null) {
					// indexOf > 0 sends both a path with no backslash and one starting with a
					// backslash to the leaf branch.
					if (path.indexOf("\\") > 0) {				//$NON-NLS-1$
						String name = path.substring(0, path.indexOf("\\"));		//$NON-NLS-1$
						manager = createManager(manager, name);
						path = path.substring( path.indexOf("\\") + 1, path.length());	//$NON-NLS-1$
					} else {
						// allow extensions against context menus before adding the action
						NotesMenuActionExtensions.MenuAdditions before = NotesMenuActionExtensions.getInstance().contextBeforeAction(manager, item);
						if (before.hideAdditions()) {
							additions = false;
						}
						
						// only add the menu addition items once per root manager
						if (manager == menuManager && before.getItems().size() > 0) {
							_contribItems.addAll(before.getItems());
						}
						if (!before.hideAction()) {
							// The id check runs before needActionHandler, so items without an id
							// always become plain NotesActions.
							if ( item.getId()!=null && item.getId().equals(OPEN_IN_NEWWINDOW_ID) && item.needActionHandler()){
								addOpenInNewWindowAction(manager, item, menuManager);
							} else {
								createAction(manager, item, menuManager);
							}
						}
						
						NotesMenuActionExtensions.MenuAdditions after = NotesMenuActionExtensions.getInstance().contextAfterAction(manager, item);
						if (after.hideAdditions()) {
							additions = false;
						}
						
						// only add the menu addition items once per root manager
						if (manager == menuManager && after.getItems().size() > 0) {
							_contribItems.addAll(after.getItems());
						}
						// Setting path to null ends the walk for this item once it has been
						// placed.
						path = null;
					}
				}
			}
		}
	
		// add an additions group marker to the end of the root menu unless an extension hides it
		if (additions) {
			// Marks where object contributions can attach, after all Notes items.
			menuManager.add(new GroupMarker("additions")); //$NON-NLS-1$
		}
	}

	
	/**
	 *  Gets the OpenInNewWindow action and adds it to the menu manager 
	 */
	@SuppressWarnings("deprecation")
	private void addOpenInNewWindowAction(IMenuManager manager, NotesMenuItem item,
			IMenuManager topLevelManager) {
		// Uses the active part of the active window, not the part owning the menu; when there is
		// no active part the item is not added.
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (part ==null) return;
		OpenInNewWindowAction action = new OpenInNewWindowAction(part, true);
		action.setId(item.getId());
		if (item.getAccelerator() != null) {
			// Unlike createAction, a trailing tab follows the accelerator, e.g. "Open\tCtrl+N\t";
			// the stored item's name is changed.
			item.setName( item.getName() + "\t" + item.getAccelerator() + "\t"); //$NON-NLS-1$
		}
		action.setText(item.getName());
		if (item.isChecked()){
			action.setChecked(true);
		}
		action.setEnabled(item.isEnabled());
		ActionContributionItem actionItem = new ActionContributionItem(action);
		manager.add(actionItem);
		// only add the menu addition items once per root manager
		if (manager == topLevelManager) {
			_contribItems.add(actionItem);			
		}
	}
	
	/**
	 * Recurses into submenus, disposing leaf items and dropping each child from _disposeItems; the
	 * submenu managers themselves are not disposed here.
	 */
	private void dispose(IContributionItem manager) {
		IContributionItem[] items = ((IMenuManager)manager).getItems();
		for (int i=0; i<items.length; i++) {
			IContributionItem item = items[i];
			if (item instanceof IMenuManager) {
				dispose(item);
				_disposeItems.remove(item);
			} else {
				item.dispose();
				_disposeItems.remove(item);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void disposeNotesContextMenus() {
		
		// Queues the previous showing's tracked items before the listener clears _contribItems.
		_disposeItems.addAll(_contribItems);
		
		if(disposeContextMenuJob == null) {
			// The job removes each entry as it handles it, so index i stays at 0 and the loop ends
			// when the queue is empty.
			disposeContextMenuJob = new UIJob(NotesWcLogger.getResourceString("str.notes.contextmenus.dispose")){ //$NON-NLS-1$
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					int i = 0;
					while (i<_disposeItems.size()) {
						IContributionItem item = null;
						// Entries that are not contribution items are dropped without disposal.
						if(! (_disposeItems.get(i) instanceof IContributionItem)){
							_disposeItems.remove(i);
							continue;
						}
						
						item = (IContributionItem)_disposeItems.get(i);
						if (item instanceof IMenuManager) {
							dispose(item);
							_disposeItems.remove(item);			
						} else {
							item.dispose();
							_disposeItems.remove(item);
						}					
					}
					return Status.OK_STATUS;
				}				
			};
		} else {
			// Cancelling before rescheduling folds several pending requests into one run that
			// drains everything queued so far.
			disposeContextMenuJob.cancel();
		}
		disposeContextMenuJob.setSystem(true);
		disposeContextMenuJob.schedule();
	}
	
	/**
	 * Looks for an existing submenu whose text equals name ignoring case, the last match winning;
	 * otherwise adds a new one and tracks it for disposal.
	 */
	private MenuManager createManager(IMenuManager manager, String name) {
				
		Object[] items = manager.getItems();
		MenuManager mgr = null;
				
		for ( int i=0; i<items.length; i++ ) {
			if ( items[i] instanceof MenuManager) {
						
				String menuText = ((MenuManager)items[i]).getMenuText();
							
				if ( menuText.equalsIgnoreCase(name)) {
					mgr = (MenuManager)items[i];
				}
			}
		}
				
		if (mgr == null) {
			mgr = new MenuManager(name);
			manager.add(mgr);			
			_contribItems.add(mgr);
		}
		
		return mgr;
	}
	
	/**
	 * Holds the Notes command id so run can pass it back to Notes as an integer.
	 */
	private class NotesAction extends Action {
		private String notesId;
		
		/**
		 * Constructor for NotesAction
		 * 
		 *@param item
		 * 				The menu item from the Notes menu XML stream
		 */
		public NotesAction (NotesMenuItem item) {
			notesId = item.getId();
			// The action id is taken from the child-item info when it has one, otherwise it is the
			// Notes id itself.
			NotesMenusUtil.ChildItemInfo info = NotesMenusUtil.getChildItemInfo(notesId, 1);
			if (info != null && info.id != null) {
				setId(info.id);
			} else {
				setId(notesId);
			}
			setText(item.getName());
			if (item.isChecked()){
				setChecked(true);
			}
			setEnabled(item.isEnabled());			
		}

		/**
		 * Represents the action's block that runs when the menu item is selected by the user
		 */
		public void run() {
			// The Notes id is parsed as a decimal integer; a non-numeric id throws
			// NumberFormatException here.
			int commandId = new Integer(notesId).intValue();
			NotesNativeCalls.executeCmd(commandId, NotesContextMenuHandler.class);
		}		
	}
	
	/**
	 * Separators and actions are tracked for disposal only when added to the root manager.
	 */
	private void createAction(IMenuManager manager, NotesMenuItem item, IMenuManager topLevelManager) {
		
		if (item.isSeperator()) {
			IContributionItem seperator = new Separator(); 
			manager.add(seperator);
			// only add the menu addition items once per root manager
			if (manager == topLevelManager) {
				_contribItems.add(seperator);			
			}
		} else {
			if (item.getAccelerator() != null) {
				// The accelerator follows a tab, e.g. "Copy\tCtrl+C", which puts it in the
				// accelerator column of SWT menus.
				item.setName( item.getName() + "\t" + item.getAccelerator()); //$NON-NLS-1$
			}
			ActionContributionItem actionItem = new ActionContributionItem(new NotesAction(item)); 
			manager.add(actionItem);
			// only add the menu addition items once per root manager
			if (manager == topLevelManager) {
				_contribItems.add(actionItem);			
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void addLiveNameContextMenu(IMenuManager menuManager) {
		String displayName = null;
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		if (part != null) {
			ISelectionProvider provider = part.getSite().getSelectionProvider();
			if (provider != null) {
				ISelection selection = provider.getSelection();
				if (selection != null && selection instanceof IStructuredSelection) {
					Object sel = ((IStructuredSelection)selection).getFirstElement();
					if (sel != null && !(sel instanceof LiveNameSelection)) {
						if (sel instanceof DocumentSummary ){
							Object adapter = getAdapterObject (sel, LiveNameSelection.class);
							if(adapter instanceof LiveNameSelection) {
								LiveNameSelection liveNameAdapter = (LiveNameSelection)adapter;
								if (liveNameAdapter == null || liveNameAdapter.getLiveName() == null) {
									return;
								}
								// Falls back to getName when the live name has no display name.
								displayName = ((LiveNameSelection)adapter).getLiveName().getDisplayName();
								if (displayName == null) {
									displayName = liveNameAdapter.getLiveName().getName();
								}
							}
							if (displayName == null || displayName.equals( "")) {//$NON-NLS-1$
								return;
							}
							if(NotesWcLogger.get().isLoggable(Level.FINEST))NotesWcLogger.get().finest("LiveName menus would be contributed under menu : " + displayName);
						}
						
						//Cut the LiveName displayName at the first '/'
						if(displayName!=null && displayName.indexOf('/')>0){
							displayName = displayName.substring(0,displayName.indexOf('/'));
						}
												
						if (displayName!=null && displayName.startsWith("CN=")){//$NON-NLS-1$
							// Splitting on comma or slash also handles "CN=User One,O=Org", giving
							// "User One".
							StringTokenizer st = new StringTokenizer(displayName,",/");//$NON-NLS-1$
							String token = st.nextToken();
							if (token!=null && token.startsWith("CN=")){//$NON-NLS-1$
								displayName = token.substring(3);
							}
						}
						
						if (displayName != null) {
							// The submenu is titled with the derived name and followed by a
							// separator before the Notes items.
							MenuManager liveNameManager = new MenuManager(displayName, LIVENAME_MENU);
							menuManager.add(liveNameManager);
							menuManager.add(new Separator());
							//if Live Name is Applicable, add LiveName class specific actions to menu
							addLiveNameActions (liveNameManager, sel);
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Selection with no live name, used by addLiveNameActions when no LiveNameSelection is
	 * available so contributions are still evaluated against a LiveNameSelection.
	 */
	private static LiveNameSelection _testApplicable = new LiveNameSelection() {

		public LiveName getLiveName() {
			return null;
		}
		public Object getAdapter(Class adapterType) {
			return null;
		}
	};
	
	/**
	 * Static provider shared by every call; it returns the last selection set by
	 * addLiveNameActions and ignores listeners.
	 */
	private static ISelectionProvider _selProvider = new ISelectionProvider() {
		private ISelection _sel;
		public void addSelectionChangedListener(ISelectionChangedListener listener) {
		}
		public ISelection getSelection() {
			return _sel;
		}
		public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		}
		@SuppressWarnings("unused")
		public void setSelection(ISelection sel) {
			_sel = sel;
		}
	};
	
	
	/**
	 * Adds the LiveName content groups, then object contributions for the selection adapted to
	 * LiveNameSelection, using _testApplicable when selection is null or no adapter is found.
	 */
	public static void addLiveNameActions(IMenuManager liveNameManager, Object selection) {
		
		if (selection == null) {
			selection = _testApplicable;
		}
		
		List livenamegroups = LiveNameContextMenuContent.getLiveNameContextMenuContent().getContext();
		int groupcount = livenamegroups.size();
		for(int i=0;i<groupcount;i++){
			liveNameManager.add((IContributionItem)(livenamegroups.get(i)));
		}
		
		// The active part is passed to the contributor manager; it is looked up again here rather
		// than passed in.
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
		
		Object object = getAdapterObject(selection, LiveNameSelection.class);
		LiveNameSelection liveName = null;
		if (object instanceof LiveNameSelection) {
			liveName = (LiveNameSelection) object;
		}
		if (liveName == null) {
			liveName = _testApplicable;
		}
		// Overwrites the shared provider's selection on each call before contributions are
		// computed.
		_selProvider.setSelection(new StructuredSelection(liveName));
		try {
			Set<IObjectActionContributor> contributedItems = new HashSet<IObjectActionContributor>();
			// A NullPointerException from the contributor manager is caught below and logged,
			// leaving the groups already added.
			ObjectActionContributorManager.getManager().contributeObjectActions(part, liveNameManager, _selProvider, contributedItems);
		}catch(NullPointerException e) {
			if(s_logger.isLoggable(Level.FINEST))
				s_logger.finest("Exception while adding LiveName contribution : " + e.getMessage());
		}
	}
	
    
	/**
	 * Asks the object itself when it is IAdaptable, then the platform adapter manager; returns
	 * null when neither yields an adapter.
	 */
	public static Object getAdapterObject(Object o, Class clazz) {
		Object item = null;
		if (o instanceof IAdaptable) {
			item = ((IAdaptable)o).getAdapter(clazz);
		}
		
		if (item == null) {
			IAdapterManager man = Platform.getAdapterManager();
			if (man != null) {
				item = man.getAdapter(o, clazz);
			}
		}
		return item;
	}
}
