/*
 * Creates the system tray icon and its popup menu at workbench startup, and keeps the icon and
 * tooltip in step with community status. earlyStartup chooses how the tray starts: at once when
 * standalone, from a background job when the UI is enabled, or later when an activity listener
 * fires, with a host Tools menu entry hidden meanwhile. The tray item, shell and menu managers are
 * static shared state. The right-click handler builds the menu lazily: a reduced login-only menu
 * until the service hub is initialized, then a full menu built from registered action sets sorted
 * by label, with fixed status and login groups. A workbench pre-shutdown listener disposes the
 * tray widgets.
 */
package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.application.actions.ChangeStatusActiveAction;
import com.ibm.collaboration.realtime.application.actions.ChangeStatusAwayAction;
import com.ibm.collaboration.realtime.application.actions.ChangeStatusDndAction;
import com.ibm.collaboration.realtime.application.actions.ChangeStatusInMtgAction;
import com.ibm.collaboration.realtime.application.strings.LogMessages;
import com.ibm.collaboration.realtime.application.strings.Messages;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.login.SametimeActivityListener;
import com.ibm.collaboration.realtime.login.action.LoginAction;
import com.ibm.collaboration.realtime.login.action.LoginActionFacade;
import com.ibm.collaboration.realtime.login.action.LogoutAction;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.ui.BusinessCardPreferenceInitializer;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.registry.IActionSetDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Responsible for managing the tray menu and any associated actions.
 * 
 */
public class RTCMenuManager implements IStartup, IMenuListener
{
	/**
	 * ID of the menu bar entry searched for when the tray is not used because the UI is disabled
	 * in hosted mode.
	 */
	private static final String NOTES_TOOLS_MENU_ID = "com.ibm.rcp.ui.toolsmenu"; //$NON-NLS-1$
	/**
	 * ID of the item under that Tools menu that is hidden each time the menu is about to show.
	 */
	private static final String NOTES_SAMETIME_MENU_ID = "sametime"; //$NON-NLS-1$

	/**
	 * Orders tray actions by their displayed text, so menu order does not follow registry order.
	 * String.compareTo is case-sensitive, so "Zoom" sorts before "about".
	 */
	private static class TrayMenuComparator implements Comparator<TrayMenuAction>
	{
		/**
		 * The comparator keeps no state, so one shared instance serves every sort.
		 */
		private static TrayMenuComparator trayComparator = new TrayMenuComparator();

		static TrayMenuComparator getInstance()
		{
			return trayComparator;
		}

		public int compare(TrayMenuAction o1, TrayMenuAction o2)
		{
			return o1.getText().compareTo(o2.getText());
		}
	}

	/**
	 * Logged under the package name, so it shares a logger with the other classes of this package.
	 */
	private static final Logger logger = Logger.getLogger(RTCMenuManager.class.getPackage().getName());

	/**
	 * Assigned by the constructor, so getInstance returns the most recently built instance, or
	 * null before any is built.
	 */
	private static RTCMenuManager menuMgr;

	/**
	 * Created on the display thread only when the tray is used and the display offers a system
	 * tray. Otherwise it stays null, which is why the update methods check it.
	 */
	private static TrayItem trayItem;

	/**
	 * Full tray menu, built by getMenuManager once the service hub is initialized; loadTrayMenuMgr
	 * disposes any earlier one before replacing it.
	 */
	private static MenuManager trayMenuMgr;

	/**
	 * Reduced menu holding only the login facade action, shown while the service hub is not yet
	 * initialized.
	 */
	private static MenuManager trayMenuMgrFacade;

	private static Shell shell;

	/**
	 * Filled lazily by getTrayMenuActions. Once it is non-null it is reused, so the registry is
	 * walked only once per instance.
	 */
	private List<TrayMenuAction> trayMenuActions;

	/**
	 * Static guard that makes enableTray attach its two tray listeners only once.
	 */
	private static boolean isTrayEnabled;

	/**
	 * Per-instance flag so fillInLoginGroup registers the login actions as menu listeners only on
	 * the first showing.
	 */
	private boolean addedLoginItemListeners;

	/**
	 * Set by trayStartup from the preference or forced false. While it is false, updateTrayIcon
	 * returns at once.
	 */
	private static boolean useTray = true;

	/**
	 * Nothing in this class sets this to true, so getTrayMenuAction passes a null icon.
	 */
	private static boolean useTrayIcons = false;

	private LoginAction loginAction;

	private LogoutAction logOutAction;

	/**
	 * Logout action built with argument 1. fillInLoginGroup places it in the login group instead
	 * of logOutAction when there is at most one community.
	 */
	private LogoutAction singleCommLogOutAction;

	/**
	 * Held in a field so its own callback can unregister it before starting the tray.
	 */
	private SametimeActivityListener activityListener;

	/**
	 * Group IDs, listed in the order loadTrayMenuMgr adds them. A plug-in action's path names one
	 * of these groups or a submenu slot.
	 */
	static final String MENU_PATH_TOP = "sametime/top"; //$NON-NLS-1$

	static final String MENU_PATH_UPDATES = "sametime/updates"; //$NON-NLS-1$

	static final String MENU_PATH_PLUGINS = "sametime/plugins"; //$NON-NLS-1$

	static final String MENU_PATH_EDIT = "sametime/edit"; //$NON-NLS-1$

	static final String MENU_PATH_STATUS = "sametime/status"; //$NON-NLS-1$

	static final String MENU_PATH_LOGIN = "sametime/login"; //$NON-NLS-1$

	static final String MENU_PATH_END = "sametime/end"; //$NON-NLS-1$

	/**
	 * Key read from the current theme. A value of "true" selects the alternate disconnected tray
	 * image.
	 */
	public static final String THEME_ONEUI = "com.ibm.collaboration.realtime.theme.ONEUI"; //$NON-NLS-1$

	public RTCMenuManager()
	{
		menuMgr = this;
	}

	static RTCMenuManager getInstance()
	{
		return menuMgr;
	}

	public void earlyStartup()
	{
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "RTCMenu earlyStartup:\n\tis Standalone: " + PlatformUtil.isStandalone() + //$NON-NLS-1$
					"\n\tis Ui Disabled: " + LoginUtil.isUiDisabled()); //$NON-NLS-1$
		// Standalone starts the tray on the calling thread. Hosted with the UI enabled defers to a
		// system job. With the UI disabled, the tray waits for the activity listener.
		if (PlatformUtil.isStandalone())
		{
			trayStartup();
		}
		else if (!LoginUtil.isUiDisabled())
		{
			// Start the tray from a background job
			scheduleTrayStartupJob();
		}
		else
		{
			// Hide the Sametime menu contribution from the Tools menu
			IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			// Only the first workbench window's menu bar is consulted.
			if (window != null)
			{
				WorkbenchWindow ww = (WorkbenchWindow) window;
				IMenuManager menuManager = ww.getMenuBarManager();
				if (menuManager != null)
				{
					IMenuManager toolsMenuManager = getParentMenuManager(menuManager);
					if (toolsMenuManager != null)
						toolsMenuManager.addMenuListener(new IMenuListener()
						{
							// Runs on every opening of the Tools menu, so the item is hidden again
							// even if the menu was refilled.
							public void menuAboutToShow(IMenuManager manager)
							{
								IContributionItem item = manager.find(NOTES_SAMETIME_MENU_ID);
								if (item != null)
									item.setVisible(false);
							}
						});
				}
				// The callback unregisters itself before calling trayStartup.
				activityListener = new SametimeActivityListener()
				{
					public void showSametimeUI()
					{
						LoginUtil.removeSametimeActivityListener(activityListener);
						trayStartup();
					}
				};
				// Registered after the field is assigned, so the callback finds the listener in
				// the field when it removes itself.
				LoginUtil.addSametimeActivityListener(activityListener);
			}
		}

		// start a job to filter the preferencePages
		scheduleFilterPrefPagesJob();

		// Added on every startup path, so the tray widgets are disposed before shutdown in all
		// modes.
		addPlatformShutDownListener();
		// the tray icon, the capabilities and the policy listener follow the communities' log-ins and status
		CommunityUtil.registerCommunityListener(new CommunityAdapter());
		// set visibility of Notes BCD
		BusinessCardPreferenceInitializer businessCardPrefInit = new BusinessCardPreferenceInitializer();
		// Runs on every path, whether or not the tray is used.
		businessCardPrefInit.setPreferencePageVisibility();
	}

	/**
	 * Get the parent MenuManager of the Sametime menu contribution, which is the
	 * Notes Tools menu.
	 * 
	 * @param toolsMenuManager the menu bar manager to search
	 * @return the Tools menu manager, or null if not found or running standalone
	 */
	private IMenuManager getParentMenuManager(IMenuManager toolsMenuManager)
	{
		// Returns null in standalone mode whatever the input. It also returns null when the found
		// item is not a menu manager.
		if (!PlatformUtil.isStandalone())
		{
			IContributionItem toolsMenu = toolsMenuManager.find(NOTES_TOOLS_MENU_ID);
			if (toolsMenu instanceof IMenuManager)
			{
				return (IMenuManager) toolsMenu;
			}
		}
		return null;
	}

	private void scheduleFilterPrefPagesJob()
	{
		// filterPreferencePages runs on a job thread rather than the startup thread, and the job
		// always reports OK.
		Job job = new Job("filterPrefPagesJob") //$NON-NLS-1$
		{
			public IStatus run(IProgressMonitor monitor)
			{
				RTCAppUtils.filterPreferencePages();
				return Status.OK_STATUS;
			}

		};
		// A system job is kept out of the progress views.
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * trayStartup then runs on a worker thread, which is why it does all of its widget work
	 * through asyncExec.
	 */
	private void scheduleTrayStartupJob()
	{
		Job job = new Job("scheduleTrayStartupJob") //$NON-NLS-1$
		{
			public IStatus run(IProgressMonitor monitor)
			{
				trayStartup();
				return Status.OK_STATUS;
			}

		};
		job.setSystem(true);
		job.schedule();
	}

	private void addPlatformShutDownListener()
	{
		Workbench.getInstance().addWorkbenchListener(new IWorkbenchListener()
		{
			public void postShutdown(IWorkbench workbench)
			{
			}

			// Returning true never vetoes shutdown. Disposal happens here, before the workbench
			// closes.
			public boolean preShutdown(IWorkbench workbench, boolean forced)
			{
				RTCMenuManager.disposeTray();
				return true;
			}
		});
	}

	/**
	 * Can be entered from the startup thread, a job thread or the activity listener, so it touches
	 * widgets only through asyncExec.
	 */
	private void trayStartup()
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine(LogMessages.RTCMenuManager_7);
		}
		// In hosted mode with the UI disabled, the preference is ignored and the tray stays off.
		if (PlatformUtil.isStandalone() == false && LoginUtil.isUiDisabled() == true)
		{
			// Never use the tray if UI is disabled and we dont have Notes
			useTray = false;
		}
		else
		{
			// Reads the "useSystemTray" boolean preference. An unset boolean preference reads as
			// false, which leaves the tray off.
			useTray = RTCMainPlugin.getDefault().getPluginPreferences()
					.getBoolean("useSystemTray"); //$NON-NLS-1$
		}
		if (useTray)
		{
			if (logger.isLoggable(Level.FINE))
			{
				logger.fine(LogMessages.RTCMenuManager_9);
			}
			// Widgets must be created on the display thread. asyncExec only queues the block, so
			// trayItem may still be null when trayStartup returns.
			getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					// getSystemTray returns null where the platform has no tray. In that case
					// trayItem stays null and enableTray is never called.
					Tray tray = getDisplay().getSystemTray();
					if (tray != null)
					{
						trayItem = new TrayItem(tray, SWT.NONE);
						trayItem.setText("text"); //$NON-NLS-1$
						// The tooltip starts as the product text alone; setToolTipText later adds
						// a status line under it.
						trayItem.setToolTipText(getProductText());
						// Start with the disconnected tray icon
						Image initTrayImage = getInitialTrayImage();
						trayItem.setImage(initTrayImage);
						if (logger.isLoggable(Level.FINE))
							logger.fine(LogMessages.RTCMenuManager_11);
						// Called only after trayItem is assigned, because enableTray adds
						// listeners to it.
						enableTray();
					}
				}
			});
		}

		if (logger.isLoggable(Level.FINE))
		{
			logger.fine(LogMessages.RTCMenuManager_12);
		}
		// Runs whether or not the tray is used, and without waiting for the queued tray creation.
		SametimeActivityHelper.getInstance().checkActivityState();
	}

	private static Display getDisplay()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	/**
	 * Unlike the status images, this one is created from a descriptor in the ui plug-in rather
	 * than taken from ImageCache.
	 */
	private Image getInitialTrayImage()
	{
		Image trayImage = null;
		String name = "images/status/ST_Logo_Disconnected_16x16.png"; //$NON-NLS-1$
		if (isOneUITheme())
		{
			name = "images/status/oneui/ST_Logo_Disconnected_16x16.png"; //$NON-NLS-1$
		}
		ImageDescriptor trayImageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.ibm.collaboration.realtime.ui", name); //$NON-NLS-1$
		trayImage = trayImageDescriptor.createImage();

		return trayImage;
	}

	/*
	 * Check if current theme is ONEUI
	 */
	private boolean isOneUITheme()
	{
		// Any exception, such as a missing current theme, leaves the result false and the default
		// image in use.
		boolean oneui = false;
		try
		{
			String isOneUI = WorkbenchAdapter.getInstance().getCurrentTheme().getString(THEME_ONEUI);
			oneui = "true".equals(isOneUI); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			// be defensive
		}
		return oneui;
	}

	/**
	 * Picks the image from the status given and the number of communities. With one community its
	 * status is converted and shown, and the tooltip is refreshed. With zero communities the
	 * offline image is shown. With null or two or more, the multiple-communities logo is shown.
	 * Only the single-community case changes the tooltip.
	 */
	public void updateTrayIcon(int status)
	{
		if (!useTray)
		{
			return;
		}

		final Image trayImage;
		// 9 is the connecting status
		if (9 == status)
		{
			trayImage = getTrayIcon(status);
		}
		else
		{
			// Queried only when the status given is not 9, because the connecting image applies to
			// every community at once.
			String[] statuses = CommunityUtil.getAllCommunityStatuses(true);
			// if only one community, then return its status, otherwise return
			// an image representing multiple/no communities
			if (statuses != null && statuses.length == 1)
			{
				// The one community's status string becomes the int code that getTrayIcon switches
				// on.
				int iStat = PeopleUtil.convertFromRtcStatus(statuses[0]);
				trayImage = getTrayIcon(iStat);
				setToolTipText(CommunityUtil.getCurrentStatusMessage(CommunityUtil.getDefaultCommunity()));
			}
			// if number of communities is 0, then offline
			else if (statuses != null && statuses.length == 0)
			{
				trayImage = getTrayIcon(0);
			}
			// if statuses is null or 2 or more communities, then return
			// "multiple" logo
			else
			{
				trayImage = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_TRAY);
			}
		}

		// trayItem is null when the tray is off or the platform has no tray. A null image leaves
		// the current icon in place.
		if (trayItem != null && trayImage != null)
		{
			trayItem.setImage(trayImage);
		}
	}

	/**
	 * Codes 2 and 4 share the away image. An unlisted code such as 7 hits the empty default and
	 * falls through to the offline image. The null check also covers ImageCache returning null.
	 */
	private Image getTrayIcon(int status)
	{
		Image trayImage = null;
		switch (status)
		{
			case 0:
				trayImage = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_OFFLINE);
				break;
			case 1:
				trayImage = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_ACTIVE);
				break;
			case 2:
			case 4:
				trayImage = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_AWAY);
				break;
			case 3:
				trayImage = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_DND);
				break;
			case 5:
				trayImage = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_IN_MTG);
				break;
			case 9:
				trayImage = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_CONNECTING);
				break;
			default:
				// do nothing
		}
		// If status not set then be sure to show offline
		if (trayImage == null)
		{
			trayImage = ImageCache.getImage(ImageCache.IMAGE_ST_LOGO_OFFLINE);
		}
		return trayImage;
	}

	/**
	 * synchronized together with the static flag makes sure a second call adds no duplicate
	 * listeners. MenuDetect opens the popup menu, and Selection goes to the shared adapter.
	 */
	private synchronized void enableTray()
	{
		if (!isTrayEnabled)
		{
			trayItem.addListener(SWT.MenuDetect, new Listener()
			{
				public void handleEvent(Event event)
				{
					showRightClickMenu();
				}
			});
			trayItem.addListener(SWT.Selection, TrayMenuActionAdapter.getInstance());
			isTrayEnabled = true;
		}
	}

	/**
	 * Fresh instances each time loadTrayMenuMgr runs. fillInLoginGroup removes entries by ID, so
	 * the new instances replace the old ones.
	 */
	private void makeActions()
	{
		loginAction = new LoginAction();
		logOutAction = new LogoutAction();
		singleCommLogOutAction = new LogoutAction(1);
	}

	private void loadTrayMenuMgr()
	{
		makeActions();
		// A rebuilt menu disposes the previous one first, so two menus are not left alive.
		if (trayMenuMgr != null)
		{
			trayMenuMgr.dispose();
		}
		trayMenuMgr = new MenuManager();
		// Fixed groups that the tray actions are added to
		trayMenuMgr.addMenuListener(this);
		// The top group is an invisible marker. The later groups are separators, which draw a line
		// between groups when they hold items.
		trayMenuMgr.add(new GroupMarker(MENU_PATH_TOP));
		trayMenuMgr.add(new Separator(MENU_PATH_UPDATES));
		trayMenuMgr.add(new Separator(MENU_PATH_PLUGINS));
		trayMenuMgr.add(new Separator(MENU_PATH_EDIT));
		trayMenuMgr.add(new Separator(MENU_PATH_STATUS));
		trayMenuMgr.add(new Separator(MENU_PATH_LOGIN));
		trayMenuMgr.add(new Separator(MENU_PATH_END));

		// add the plugin tray actions if they exist

		trayMenuActions = getTrayMenuActions();
		// Sorts the cached list in place, so a later getTrayMenuActions call returns it sorted.
		Collections.sort(trayMenuActions, TrayMenuComparator.getInstance());
		for (TrayMenuAction action : trayMenuActions)
		{
			try
			{
				// JFace throws IllegalArgumentException when no group has that ID. For example, a
				// path that names a submenu rather than one of the fixed groups lands in the
				// updates group.
				trayMenuMgr.appendToGroup(action.getPath(), action);
				// add the menu listener for class specified as ISystemTrayActionDelegate
				if (action.getActionDelegate() instanceof ISystemTrayActionDelegate)
					trayMenuMgr.addMenuListener(action);
			}
			catch (IllegalArgumentException e)
			{
				// The action is not a valid group, so add to a default group.
				trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_UPDATES, action);
			}
		}

		// add the status tray actions
		ChangeStatusActiveAction changeActiveAction = new ChangeStatusActiveAction();
		// The four status actions go into the status group in the order added. Each also listens
		// to the menu, so it can update itself before every showing.
		trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_STATUS, changeActiveAction);
		trayMenuMgr.addMenuListener(changeActiveAction);
		ChangeStatusAwayAction changeAwayAction = new ChangeStatusAwayAction();
		trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_STATUS, changeAwayAction);
		trayMenuMgr.addMenuListener(changeAwayAction);
		ChangeStatusInMtgAction changeInMeetingAction = new ChangeStatusInMtgAction();
		trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_STATUS, changeInMeetingAction);
		trayMenuMgr.addMenuListener(changeInMeetingAction);
		ChangeStatusDndAction changeDNDAction = new ChangeStatusDndAction();
		trayMenuMgr.appendToGroup(RTCMenuManager.MENU_PATH_STATUS, changeDNDAction);
		trayMenuMgr.addMenuListener(changeDNDAction);
	}

	/**
	 * No menu listener is added here, so fillInLoginGroup never runs for this reduced menu.
	 */
	private void loadTrayMenuMgrFacade()
	{
		trayMenuMgrFacade = new MenuManager();
		trayMenuMgrFacade.add(new Separator(MENU_PATH_LOGIN));
		LoginActionFacade facade = new LoginActionFacade();
		trayMenuMgrFacade.prependToGroup(MENU_PATH_LOGIN, facade);
	}

	/**
	 * Registered only on the full menu. The hub check keeps the login group unchanged until the
	 * service hub is up.
	 */
	public void menuAboutToShow(IMenuManager manager)
	{
		// Add and remove the LoginActions as they change.
		if (ServiceHub.isInitialized())
		{
			fillInLoginGroup(manager);
		}
	}

	/**
	 * Replaces the login and logout actions in the login group of the menu.
	 * 
	 * @param manager the menu being shown
	 */
	private void fillInLoginGroup(IMenuManager manager)
	{
		// Removing by ID before adding again keeps repeated showings from duplicating the login
		// entries.
		manager.remove(logOutAction.getId());
		manager.remove(loginAction.getId());

		// With two communities logOutAction is used, and with one or zero it is
		// singleCommLogOutAction. The logout action is prepended first and login is prepended
		// before it, so login appears above logout.
		if (CommunityUtil.getAllCommunities().size() > 1)
		{
			manager.prependToGroup(MENU_PATH_LOGIN, logOutAction);
		}
		else
		{
			manager.prependToGroup(MENU_PATH_LOGIN, singleCommLogOutAction);
		}
		manager.prependToGroup(MENU_PATH_LOGIN, loginAction);

		// The listeners stay on the manager after the first showing, so registering them again
		// would call them twice.
		if (addedLoginItemListeners == false)
		{
			manager.addMenuListener(loginAction);
			manager.addMenuListener(logOutAction);
			manager.addMenuListener(singleCommLogOutAction);
			addedLoginItemListeners = true;
			// the menu tells listeners added while it is about to show from its next showing on
			loginAction.menuAboutToShow(manager);
			logOutAction.menuAboutToShow(manager);
			singleCommLogOutAction.menuAboutToShow(manager);
		}

		// Disable logout when using a single logged in instance.
		if (LoginActivator.getDefault().alwaysLoggedIn())
		{
			// Done after the actions' own menuAboutToShow calls, so this disabling wins over their
			// enablement logic for this showing.
			logOutAction.setEnabled(false);
			singleCommLogOutAction.setEnabled(false);
		}
	}

	/**
	 * The first call walks the registry and later calls return the same list.
	 */
	public List<TrayMenuAction> getTrayMenuActions()
	{
		if (trayMenuActions == null)
		{
			trayMenuActions = createTrayMenuActions();
		}
		return trayMenuActions;
	}

	/**
	 * Walks every registered action set and keeps only the enabled ones. Menu elements whose path
	 * has the required prefix become submenu actions with ID prefix + "/" + id. Action elements
	 * become children of the first listed entry whose ID prefixes their menubarPath, or top-level
	 * entries when no entry matches. A parent is found only among entries already in the list, so
	 * results depend on registry order.
	 */
	private List<TrayMenuAction> createTrayMenuActions()
	{
		IActionSetDescriptor actionSets[] = WorkbenchPlugin.getDefault().getActionSetRegistry().getActionSets();
		List<TrayMenuAction> actions = new ArrayList<TrayMenuAction>(actionSets.length * 2);

		// walk through the action sets contained in the registry
		for (int i = 0; i < actionSets.length; i++)
		{
			IActionSetDescriptor descriptor = actionSets[i];
			IConfigurationElement elements[] = descriptor.getConfigurationElement().getChildren();
			TrayMenuAction action = null;
			// Decided once per action set, and all elements of a rejected set are skipped.
			boolean enableTrayMenuAction = enableTrayMenuAction(descriptor);

			if (enableTrayMenuAction)
			{
				if (logger.isLoggable(Level.FINE))
				{
					logger.fine(NLS.bind(LogMessages.RTCMenuManager_14, descriptor.getId()));
				}

				for (int j = 0; j < elements.length; j++)
				{
					IConfigurationElement element = elements[j];
					if ("menu".equals(element.getName())) //$NON-NLS-1$
					{
						String path = element.getAttribute("path"); //$NON-NLS-1$
						String id = element.getAttribute("id"); //$NON-NLS-1$
						// Reset for each element, so the submenu slots below go only to the menu
						// just built.
						action = null;
						// only create a group in a top level menu
						// that starts with "sametime", so it will appear in
						// our tray
						if (path != null && path.startsWith("sametime")) //$NON-NLS-1$
						{
							// The new entry's ID is built from the prefix and the element's id.
							// The menu's path attribute becomes the group the entry joins in the
							// tray.
							action = new TrayMenuAction("sametime/" + element.getAttribute("id"), //$NON-NLS-1$ //$NON-NLS-2$
									element.getAttribute("label"), path); //$NON-NLS-1$
							actions.add(action);

							if (logger.isLoggable(Level.FINE))
							{
								logger.log(Level.FINE, NLS.bind(LogMessages.RTCMenuManager_6, id, path));
							}
							// Each groupMarker or separator child becomes a named slot
							// prefix/id/name in the submenu. Children of other kinds are skipped.
							IConfigurationElement subElements[] = element.getChildren();
							for (int k = 0; k < subElements.length; k++)
							{
								if (logger.isLoggable(Level.FINE))
								{
									logger.fine(LogMessages.RTCMenuManager_26 + subElements[k].getAttribute("name")); //$NON-NLS-1$
								}
								if ("groupMarker".equals(subElements[k].getName())) //$NON-NLS-1$
								{
									if (action != null)
									{
										action.menuManager.add(new GroupMarker("sametime/" + id + "/" //$NON-NLS-1$ //$NON-NLS-2$
												+ subElements[k].getAttribute("name")));//$NON-NLS-1$
									}
								}
								else if ("separator".equals(subElements[k].getName())) //$NON-NLS-1$
								{
									if (action != null)
									{
										action.menuManager.add(new Separator("sametime/" + id //$NON-NLS-1$
										+ "/" + subElements[k].getAttribute("name")));//$NON-NLS-1$ //$NON-NLS-2$
									}
								}
							}
						}
					}
					else if ("action".equals(element.getName())) //$NON-NLS-1$
					{
						// Actions without a menubarPath cannot be placed in the tray, so they are
						// skipped.
						String path = element.getAttribute("menubarPath"); //$NON-NLS-1$
						if (path == null)
						{
							continue;
						}
						// Only add Sametime actions
						if (path.startsWith("sametime/")) //$NON-NLS-1$
						{
							// Returns null when the class cannot be created or is not an action
							// delegate, and the element is then dropped.
							TrayMenuAction trayMenuAction = getTrayMenuAction(element, path);
							// add to trayMenuActions list
							if (trayMenuAction != null)
							{
								// Prefix match, first hit wins. For example, a menu with ID
								// "sametime/tools" takes an action whose path is
								// "sametime/tools/additions".
								TrayMenuAction parent = getParentAction(actions, path);
								if (parent != null)
								{
									if (logger.isLoggable(Level.FINE))
									{
										logger.log(Level.FINE, NLS.bind(LogMessages.RTCMenuManager_5,
												trayMenuAction.getText(), parent.getId()));
									}
									parent.addAction(trayMenuAction);
								}
								else
								{
									if (logger.isLoggable(Level.FINE))
									{
										logger.log(Level.FINE, NLS.bind(LogMessages.RTCMenuManager_4,
												trayMenuAction.getText(), path));
									}
									// With no parent found, the action becomes a top-level entry
									// placed by its own path.
									actions.add(trayMenuAction);
								}
							}
						}
					}
				}// elements
			}
		}
		return actions;
	}

	/**
	 * Returns true only when the set ID starts with one of the two prefixes (indexOf == 0) and the
	 * contributing bundle is not disabled by an activity. A null ID returns false.
	 */
	private boolean enableTrayMenuAction(IActionSetDescriptor descriptor)
	{
		boolean enableTrayMenuAction = false;

		// Only Sametime action sets that are not disabled by an activity
		if (descriptor.getId() != null && (descriptor.getId().indexOf("com.ibm.collaboration.realtime") == 0 //$NON-NLS-1$
				|| descriptor.getId().indexOf("com.ibm.sametime") == 0)) //$NON-NLS-1$
		{
			if (!WorkbenchAdapter.isPatternDisabledByActivity(descriptor.getConfigurationElement().getContributor()
					.getName()))
			{
				enableTrayMenuAction = true;
			}
			else
			{
				if (logger.isLoggable(Level.FINEST))
				{
					logger.finest(NLS.bind(LogMessages.trayActionDisabledByActivity, descriptor.getId()));
				}
			}
		}
		return enableTrayMenuAction;
	}

	/**
	 * Returns the first entry whose ID is a prefix of the path. Plain top-level actions are in the
	 * list too, so they can also match.
	 */
	private TrayMenuAction getParentAction(List<TrayMenuAction> actionlist, String path)
	{
		if (path == null)
		{
			return null;
		}
		if (actionlist == null)
		{
			return null;
		}
		for (TrayMenuAction action : actionlist)
		{
			// TODO less fragile method for finding parent.
			// for example just because the path starts with a string, does
			// not mean that it's the correct parent.
			if (action.getId() != null && path.indexOf(action.getId()) == 0)
			{
				return action;
			}
		}
		return null;
	}

	/**
	 * Instantiates the element's class attribute. Pulldown delegates get an action with a menu
	 * creator that forwards to them. Other delegates get a plain action, and IActionDelegate2
	 * delegates are initialized with it. Any exception is logged at INFO and null is returned.
	 */
	private TrayMenuAction getTrayMenuAction(IConfigurationElement element, String path)
	{
		Object maybeDelegate;
		TrayMenuAction trayMenuAction = null;
		try
		{
			maybeDelegate = element.createExecutableExtension("class"); //$NON-NLS-1$

			if (maybeDelegate instanceof IActionDelegate)
			{
				String icon = null;
				String namespace = element.getNamespace();
				String label = element.getAttribute("label"); //$NON-NLS-1$

				// The icon is left null unless icons are enabled.
				if (useTrayIcons)
				{
					icon = element.getAttribute("icon"); //$NON-NLS-1$
				}
				String id = element.getAttribute("id"); //$NON-NLS-1$
				// add IWorkbenchWindowPulldown check
				IActionDelegate actionDelegate = (IActionDelegate) maybeDelegate;
				if (actionDelegate instanceof IWorkbenchWindowPulldownDelegate2)
				{
					trayMenuAction = new TrayMenuAction(actionDelegate, true, id, namespace, icon, label, path);
					final IWorkbenchWindowPulldownDelegate2 ww = (IWorkbenchWindowPulldownDelegate2) actionDelegate;
					// now set MenuCreator
					trayMenuAction.setMenuCreator(new IMenuCreator()
					{
						public Menu getMenu(Control parent)
						{
							return ww.getMenu(parent);
						}

						public void dispose()
						{
							ww.dispose();
						}

						public Menu getMenu(Menu main)
						{
							return ww.getMenu(main);
						}
					});
				}
				else
				{
					trayMenuAction = new TrayMenuAction(actionDelegate, id, namespace, icon, label, path);

					// Only the non-pulldown branch initializes IActionDelegate2 delegates.
					if (actionDelegate instanceof IActionDelegate2)
					{
						((IActionDelegate2) actionDelegate).init(trayMenuAction);
					}

				}
			}
		}
		catch (Exception e)
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.log(Level.INFO, LogMessages.RTCMenuManager_2, e);
			}
		}
		return trayMenuAction;
	}

	/**
	 * The shell is created once and reused, so its orientation follows the default orientation at
	 * the first right-click only. The menu comes from getMenuManager, so it can change from the
	 * reduced menu to the full menu between clicks.
	 */
	private void showRightClickMenu()
	{

		if (shell == null)
		{
			if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT)
			{
				shell = new Shell(getDisplay(), SWT.RIGHT_TO_LEFT);
			}
			else
			{
				shell = new Shell(getDisplay());
			}
		}
		Menu trayPopupMenu = getMenuManager().createContextMenu(shell);
		trayPopupMenu.setVisible(true);

		trayPopupMenu.addMenuListener(new MenuListener()
		{
			public void menuHidden(MenuEvent e)
			{
			}

			public void menuShown(MenuEvent e)
			{
				try
				{
					// Only standalone mode sets a default item. getItem(0) throws on an empty
					// menu, which the catch absorbs.
					if (PlatformUtil.isStandalone())
					{
						// make the first item the default one
						trayPopupMenu.setDefaultItem(trayPopupMenu.getItem(0));
					}
				}
				catch (Exception ex)
				{
					// ignore, the menu is shown without a default item
				}

			}

		});
	}

	/**
	 * Returns trayMenuMgr once it exists. Otherwise, when the hub is initialized, it builds the
	 * full menu and disposes the reduced one. When it is not, it builds the reduced menu once and
	 * reuses it. The reduced field is not cleared after disposal, but it is not returned again
	 * because trayMenuMgr is then non-null.
	 */
	private MenuManager getMenuManager()
	{
		MenuManager mngr = null;

		if (trayMenuMgr == null)
		{
			if (ServiceHub.isInitialized())
			{
				loadTrayMenuMgr();
				mngr = trayMenuMgr;
				if (trayMenuMgrFacade != null)
					trayMenuMgrFacade.dispose();
			}
			else
			{
				if (trayMenuMgrFacade == null)
				{
					loadTrayMenuMgrFacade();
				}
				mngr = trayMenuMgrFacade;
			}
		}
		else
		{
			mngr = trayMenuMgr;
		}
		return mngr;
	}

	/**
	 * The isDisposed checks make repeat calls do nothing. The fields are not cleared.
	 */
	public static void disposeTray()
	{
		if (shell != null && shell.isDisposed() == false)
		{
			shell.dispose();
		}

		if (trayItem != null && trayItem.isDisposed() == false)
		{
			trayItem.dispose();
		}
	}

	/**
	 * Only the first '&' is removed. "In a &meeting" becomes "In a meeting", and "A&B&C" becomes
	 * "AB&C".
	 */
	public static void setToolTipText(String text)
	{
		if (trayItem != null)
		{
			// Remove any accelerators from the status
			int index = text.indexOf('&');
			if (index >= 0)
			{
				text = text.substring(0, index) + text.substring(index + 1);
			}

			if (trayItem.isDisposed() == false)
			{
				// The tooltip becomes the product text on one line and the status text on the
				// next.
				trayItem.setToolTipText(getProductText() + "\n" + text); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Fills the localized product message with a fixed argument. It is used for both the first
	 * tooltip and every updated one.
	 */
	private static String getProductText()
	{
		return NLS.bind(Messages.ibmLotusSametimeConnectVersion, "9.0.1"); //$NON-NLS-1$
	}

}
