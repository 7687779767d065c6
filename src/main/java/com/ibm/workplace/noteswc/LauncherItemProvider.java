/*
 * Builds the launcher tabs for the getting-started perspective and the Notes home page, and
 * decides which page opens from the home page option. That option is read from the
 * NotesPreferences/com.ibm.notes.desktopsets node and defaults to "1". The home page item sends
 * every launch through handleLaunch, which treats a call made inside the auto-launch UI job as the
 * first launch and any other call as a user selection. Depending on the option, a launch creates
 * the Notes view, opens the getting-started tab instead, or schedules the Updates widget in a UI
 * job. The getting-started item is cached in a static field, and a static flag records whether the
 * home page was auto-started.
 */
package com.ibm.workplace.noteswc;

import com.ibm.rcp.toolbox.ViewWidget;
import com.ibm.rcp.toolbox.Widget;
import com.ibm.rcp.toolbox.internal.action.FragmentInstanceData;
import com.ibm.rcp.toolbox.internal.action.TabViewAction;
import com.ibm.rcp.toolbox.internal.stores.PalleteStore;
import com.ibm.rcp.toolbox.internal.util.FragmentUtils;
import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.launcher.PerspectiveLauncherContributionItem;
import com.ibm.workplace.noteswc.views.NotesViewHelper;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.themes.ITheme;
import org.osgi.service.prefs.BackingStoreException;

public class LauncherItemProvider
{
	public static final String GETTING_START_ITEM_ID = "com.ibm.rcp.gettingstarted.GettingstartPerspective";
	public static final String GETTING_START_PERSPECTIVE_ID = "com.ibm.rcp.gettingstarted.GettingstartPerspective";
	public static final String HOME_PAGE_ITEM_ID = "com.ibm.workplace.noteswc.views.NotesHomepage";
	public static final String HOME_PAGE_PERSPECTIVE_ID = "com.ibm.workplace.noteswc.homepage.perspective";
	public static final String AUTOLAUNCH_JOB_NAME = "Auto Launch Items.";
	public static final String STR_PERSPECTIVE_TO_ACTIVATE = "PerspectivesToActivate";
	/**
	 * Page id passed to createNotesView when a Discover or Updates option also asks for the hidden
	 * home page; the normal home page uses 65515 instead.
	 */
	public static final int DEFAULT_WELCOME_PAGE_CONSTANT = 65504;

	// Homepage options
	private static final String HP_CLASSIC = "1";
	private static final String HP_DISCOVER = "2";
	private static final String HP_CLASSIC_DISCOVER = "3";
	private static final String HP_UPDATES = "4";
	/**
	 * With this option getGettingStartItem returns null, so the getting-started tab is withheld
	 * entirely.
	 */
	private static final String HP_DISCOVER_NEVER = "5";
	/**
	 * Every launch path in this class treats this option exactly like HP_DISCOVER.
	 */
	private static final String HP_DISCOVER_LOCK = "6";
	
	// Theme key of the OneUI workspace theme
	private static final String NOTES_ONEUI_WORKSPACE = "com.ibm.notes.OneUIWorkspace"; //$NON-NLS-1$
	
	// INI option
	private static final String INI_DISCOVER_HP = "$DISCOVER_HOMEPAGE";
	
	// User preference option
	private static final String INI_UPDATES_INSTALLED = "$UPDATES_INSTALLED";

	
	/**
	 * Built by the first call that does not see option 5, then returned by later calls; nothing
	 * here resets it.
	 */
	private static PerspectiveLauncherContributionItem _gettingStartItem = null;
	/**
	 * Set to true by the home page's first launch when the option is not 2, 4 or 6; nothing in
	 * this class clears it.
	 */
	private static boolean isHomeAutoStarted;
	
	/**
	 * Creates the getting-started tab once. It hides the new-window menu entries, strips the
	 * perspective from the override auto-start list for Discover options, then sets auto-start,
	 * label, ids and icons.
	 */
	public static IContributionItem getGettingStartItem()
	{		
		String homepageFlag = getHPOption();

		// This check comes before the cache test, so an item built earlier is still withheld once
		// the option becomes 5.
		if (HP_DISCOVER_NEVER.equals(homepageFlag))
			return null;

		// Because of this early return, the preference cleanup and icon choice below run only on
		// the first build in a session.
		if (_gettingStartItem != null)
			return _gettingStartItem;

		// Override menuAboutToShow to hide 'Always Open in a New Window' option in the tab context menu
		_gettingStartItem = new PerspectiveLauncherContributionItem() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				hideContextMenus(manager);
			}
		};
		
		// When Discover is the home page, remove the getting started perspective
		// from the override auto-start preference so it is not opened twice
		IEclipsePreferences prefs = null;
		String overrideAutoStart = "";
		{
			IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
			IEclipsePreferences mssinstanceNode = null;

			if (rootNode != null)
				mssinstanceNode = (IEclipsePreferences) rootNode.node("instance");
			
			if (mssinstanceNode != null)
				prefs = (IEclipsePreferences) mssinstanceNode.node("com.ibm.rcp.jfaceex");
			if (prefs != null)
			{
				overrideAutoStart = prefs.get("overrideAutoStart", "");
			}
		}
		// Only options 2, 3 and 6 remove the entry. Example:
		// "a;com.ibm.rcp.gettingstarted.GettingstartPerspective;b" becomes "a;b", and an id at the
		// end with no ';' is removed alone.
		if ((HP_CLASSIC_DISCOVER.equals(homepageFlag)) || (HP_DISCOVER.equals(homepageFlag)) || (HP_DISCOVER_LOCK.equals(homepageFlag)))
		{
			// A match also means prefs is non-null, because overrideAutoStart stays empty when the
			// jfaceex node was not found.
			if (overrideAutoStart.indexOf("com.ibm.rcp.gettingstarted.GettingstartPerspective") != -1)
			{
				overrideAutoStart = overrideAutoStart.replaceFirst("com.ibm.rcp.gettingstarted.GettingstartPerspective[;]?", "");
				prefs.put("overrideAutoStart", overrideAutoStart);
				try
				{
					// flush writes the change to the backing store before sync reloads it; a
					// failure is only printed and the item is still built.
					prefs.flush();
					prefs.sync();
				}
				catch(BackingStoreException e)
				{
					e.printStackTrace();
				}
			}
		}

		_gettingStartItem.setAutoStart(Boolean.toString(true));
		_gettingStartItem.setLabel(NoteswcPlugin.getResourceString("str.GettingStartedTitle.keywords"));
		_gettingStartItem.setId(GETTING_START_ITEM_ID);
		_gettingStartItem.setPerspectiveId(GETTING_START_PERSPECTIVE_ID);

		String gsIcon = NoteswcPlugin.getResourceString("str.getstart.icon.mirrored");
		String prefix = "";

		// The prefixes combine: a mirrored resource of "1" under a OneUI theme gives
		// "rtl_se_tab_gettingstarted_16.png", and neither gives "tab_gettingstarted_16.png".
		if ("1".equals(gsIcon))
			prefix = "rtl_";

		ITheme currTheme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
		//If a theme is set, check if it is a theme from OneUIWorkspace.
		if (currTheme.getBoolean(NOTES_ONEUI_WORKSPACE))
			prefix = prefix + "se_";

		_gettingStartItem.setImageDescriptor(NoteswcPlugin.getDefault().getImageDescriptor(prefix + "tab_gettingstarted_16.png"));
		_gettingStartItem.setImageDescriptorLarge(NoteswcPlugin.getDefault().getImageDescriptor(prefix + "tab_gettingstarted_32.png"));

		return _gettingStartItem;
	}

	/**
	 * Builds a new home page tab on every call, unlike the cached getting-started item; both
	 * launch overrides lead into handleLaunch.
	 */
	public static IContributionItem getHomepageItem()
	{
		// Override menuAboutToShow to hide 'Always Open in a New Window' option in the tab context menu
		PerspectiveLauncherContributionItem homePageItem = new PerspectiveLauncherContributionItem() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				hideContextMenus(manager);
			}

			@Override
			public void launch(int launchMode) {
				handleLaunch(launchMode, null);
			}

			@Override
			public void launch(IWorkbenchWindow window) {
				// Launching into a given window passes mode 0, and handleSecondLaunch later uses
				// the non-null window to pick the window form of launch.
				handleLaunch(0, window);
			}

			// Auto-start path. It records whether the Updates widget exists, then opens Discover
			// or Updates without a Notes view, or creates the Notes view with the hidden (65504)
			// or normal (65515) page id.
			private void handleFirstLaunch(int launchMode, IWorkbenchWindow window) {
				
				int def_welcomePageId = 65515;
				String homepageFlag = getHPOption();
				
				// Store the fact the Updates widget is installed
				IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
				IEclipsePreferences NotesPrefsRootNode = null;
				IEclipsePreferences desktopNode = null;

				if (rootNode != null)
					NotesPrefsRootNode = (IEclipsePreferences) rootNode.node("NotesPreferences");

				if (NotesPrefsRootNode != null)
					desktopNode = (IEclipsePreferences) NotesPrefsRootNode.node("com.ibm.notes.desktopsets");

				if (desktopNode != null)
				{
					boolean bInstalled = UpdatesWidgetInstalled();
					// Stored as 1 or 0 on every first launch, whatever the option is.
					desktopNode.putInt(INI_UPDATES_INSTALLED, bInstalled ? 1 : 0);
					
					// If Updates is not installed and gets requested then launch Discover instead
					if (!bInstalled && homepageFlag.equals(HP_UPDATES))
					{
						// Persisting "2" means later reads of the option, including those in
						// second launches, also see Discover.
						desktopNode.put(INI_DISCOVER_HP, HP_DISCOVER);
						homepageFlag = HP_DISCOVER;
					}
				}
				
				if (HP_DISCOVER.equals(homepageFlag) || HP_DISCOVER_LOCK.equals(homepageFlag) || HP_UPDATES.equals(homepageFlag))
				{
					if (HP_UPDATES.equals(homepageFlag))
						openUpdates();
					// For options 2, 4 and 6 the Notes view is created only when
					// Enable_Hidden_Homepage is true, and then with the hidden page id;
					// isHomeAutoStarted is left unchanged either way.
					if (!needHiddenHomepage())
					{
						return;
					}
					else
						def_welcomePageId = DEFAULT_WELCOME_PAGE_CONSTANT;
				}
				else
					setIsHomeAutoStarted(true);

				// The return code is only logged at FINEST; no branch depends on it.
				int ret = NotesViewHelper.createNotesView(null, def_welcomePageId, false);
				if (NotesWcLogger.get().isLoggable(Level.FINEST))
					NotesWcLogger.get().log(Level.FINEST, "Asynchronous opening of home page gave return code as: " + ret ); //$NON-NLS-1$
			}

			// User-selection path. It re-reads the option, so a change made since startup takes
			// effect here.
			private void handleSecondLaunch(int launchMode, IWorkbenchWindow window) {
				
				String homepageFlag = getHPOption();
				
				if (HP_DISCOVER.equals(homepageFlag))
				{
					// Options 2 and 6 switch to the getting-started tab and build it if needed;
					// the instanceof test also skips a null item.
					IContributionItem gsItem = getGettingStartItem();
					if (gsItem instanceof LauncherContributionItem) {
						// A null window means the call came through launch(int), so the mode is
						// forwarded; otherwise the window is.
						if (window == null)
							((LauncherContributionItem) gsItem).launch(launchMode);
						else
							((LauncherContributionItem) gsItem).launch(window);
					}
				}
				else if (HP_DISCOVER_LOCK.equals(homepageFlag))
				{
					IContributionItem gsItem = getGettingStartItem();
					if (gsItem instanceof LauncherContributionItem) {
						if (window == null)
							((LauncherContributionItem) gsItem).launch(launchMode);
						else
							((LauncherContributionItem) gsItem).launch(window);
					}
				}
				else if (HP_UPDATES.equals(homepageFlag))
				{
					openUpdates();
				}
				else
				{
					// Every other option, including 3 and 5, opens the Notes view with the normal
					// page id.
					int ret = NotesViewHelper.createNotesView(null, 65515, false);
					if (NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().log(Level.FINEST, "Asynchronous opening of home page gave return code as: " + ret ); //$NON-NLS-1$
				}
			}

			/**
			 * launch the Notes home page
			 * 
			 * If this is the first call to launch (the auto-start call), then
			 * check for the discover home page flag and set the appropriate home
			 * page if required
			 * 
			 * If not then this is being called because the tab has been selected
			 * by the user directly, in this case the page matching the home page
			 * flag is opened
			 * 
			 *  @param launchMode  int
			 *  @param window  the window to launch in, or null
			 */
			private void handleLaunch(int launchMode, IWorkbenchWindow window)
			{// Check if this is the first launch, i.e. called from the auto launch job
	            // The job name is the only marker of the auto-start call, so a launch from any
	            // other job or thread counts as a later launch.
	            IJobManager jobManager = Job.getJobManager();
	            Job currentJob = jobManager.currentJob();
	            boolean isAutoLaunch = false;
            	
	            // currentJob is null outside a job, and instanceof then fails, so the call is
	            // treated as a user launch.
	            if (currentJob instanceof UIJob)
	            {
	                String autoLaunchJobName = currentJob.getName();
	                if (AUTOLAUNCH_JOB_NAME.equals(autoLaunchJobName)) {
	                	isAutoLaunch = true;
	                }
	            }
	            
	            // First launch
	            if(isAutoLaunch)
	            {
	            	handleFirstLaunch(launchMode, window);
	            }
	            else // Second or later launch
	            {
	            	handleSecondLaunch(launchMode, window);
	            }
			}

		};
		
		homePageItem.setAutoStart(Boolean.toString(true));
		homePageItem.setLabel(NoteswcPlugin.getResourceString("str.HomeTitle.keywords"));
		homePageItem.setId(HOME_PAGE_ITEM_ID);
		homePageItem.setPerspectiveId(HOME_PAGE_PERSPECTIVE_ID);

		homePageItem.setImageDescriptor(NoteswcPlugin.getDefault().getHomeImageDescriptor());
		homePageItem.setImageDescriptorLarge(NoteswcPlugin.getDefault().getHomeLargeImageDescriptor());

		return homePageItem;
	}
	
    /**
     * The widget lookup runs on the caller's thread, while building the fragment data and running
     * the TabViewAction happen later in a short-priority UI job. If no widget matches, or the
     * match is not a ViewWidget, only a SEVERE message is logged.
     */
    public static void openUpdates()
	{
    	Widget w = getUpdatesWidget();
    	if (w != null && w instanceof ViewWidget)
    	{
    		final ViewWidget updatesViewWidget = (ViewWidget) w;
    		
    		NotesWcDefaultUIJob job = new NotesWcDefaultUIJob("OpenUpdates"){

				@Override
				public IStatus runInUIThread(IProgressMonitor arg0) {
					
					FragmentInstanceData activityStreamData = FragmentUtils.createInstanceData(updatesViewWidget);
					if (activityStreamData != null)
					{
			            final TabViewAction tabViewAction = new TabViewAction();
			            tabViewAction.randomizeViewIDs(false);
			            tabViewAction.setData(activityStreamData);
			            tabViewAction.run(null);
				
					}
					else
					{
						if (NotesWcLogger.get().isLoggable(Level.SEVERE))
							NotesWcLogger.get().log(Level.SEVERE, "Can't get an Activity stream instance"); //$NON-NLS-1$
					}
					
					
					// OK is returned even when no instance data could be built; that case shows
					// only in the log.
					return Status.OK_STATUS;
				}
    			
    		};
    		
    		job.setPriority(org.eclipse.core.runtime.jobs.Job.SHORT);
    		job.schedule();
    		    		
        } else {
   			if (NotesWcLogger.get().isLoggable(Level.SEVERE))
   				NotesWcLogger.get().log(Level.SEVERE, "Can't find an Updates widget"); //$NON-NLS-1$
        }

	}
	
	

	public static void setIsHomeAutoStarted(boolean value)
	{
		isHomeAutoStarted	= value;
	}

	public static boolean isHomeAutoStarted()
	{
		return isHomeAutoStarted;
	}
	
	/**
	 * Read from the default scope once, when the class loads; both preference methods below do
	 * nothing if it is null.
	 */
	static IEclipsePreferences frameworkPrefs = new DefaultScope().getNode("com.ibm.rcp.personality.framework");
	
	public static final String HOME_PREF_KEY = "homepref";

	/**
	 * Adds newPerspId after the first entry of PerspectivesToActivate and keeps only that first
	 * entry: "a;b" with "c" becomes "a;c". Nothing changes when the list is empty or already
	 * contains the id as a substring.
	 */
	public static void updateHomePreference(String newPerspId)
	{		
		if (frameworkPrefs != null)
		{								
			String perspectives = frameworkPrefs.get(STR_PERSPECTIVE_TO_ACTIVATE, "");
			if(!perspectives.equals("") && perspectives.indexOf(newPerspId)==-1){
				String []ps = perspectives.split(";");
				StringBuffer sb = new StringBuffer(ps[0]);
				sb.append(";" + newPerspId);
				frameworkPrefs.put(STR_PERSPECTIVE_TO_ACTIVATE, sb.toString());		
		    }			
		}
	}
	
	
	// Save the home page perspective before the application exits, cached in the previous session tabs.
	public static void saveHomePreference()
	{		
		if (frameworkPrefs != null)
		{					
			String perspectives = frameworkPrefs.get(STR_PERSPECTIVE_TO_ACTIVATE, "");
			// Keeps the text after the last ';', or the whole value when there is none: "a;c"
			// stores "c", while "a;" and an unset key both store an empty string.
			int index = perspectives.lastIndexOf(";");
			if(index!=-1 && perspectives.length()>index){
				perspectives = perspectives.substring(index+1);
			}
			NoteswcPlugin._prevSessionTabs.put(HOME_PREF_KEY,perspectives);
		}
	}
	
	// Return true is Discover is the foreground (selected) item
	// (ie. if homepageFlag is 2, 3 or 6)
	public static boolean isDiscoverForeground()
	{
		String homepageFlag = getHPOption();

		if (HP_DISCOVER.equals(homepageFlag) || HP_DISCOVER_LOCK.equals(homepageFlag) || HP_CLASSIC_DISCOVER.equals(homepageFlag))		
			return true;
		else
			return false;
	}

	// Hide 'Always Open in a New Window' and 'Open in New Window' in the tab context menu
	private static void hideContextMenus(IMenuManager manager) {
		// Items are matched by a case-sensitive substring of their id, and items without an id are
		// left alone. Only visibility changes, so the items stay in the manager.
		IContributionItem [] items = manager.getItems();
		for (int i=0; i<items.length; i++) {
			IContributionItem item = items[i];
			if (item.getId() != null) {
				if (item.getId().indexOf("alwaysOpenInNewWindowAction")!= -1) {
					item.setVisible(false);
				} else if (item.getId().indexOf("openInNewWindowAction") != -1) {
					item.setVisible(false);
				}
			}
		}
	}
	

	/**
	 * Reads $DISCOVER_HOMEPAGE and returns "1" when the node or the key is missing, so callers may
	 * call equals on the result directly.
	 */
	private static String getHPOption()
	{
		IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
		IEclipsePreferences NotesPrefsRootNode = null;
		IEclipsePreferences desktopNode = null;
		String HPOption;	
		
		if (rootNode != null)
			NotesPrefsRootNode = (IEclipsePreferences) rootNode.node("NotesPreferences");

		if (NotesPrefsRootNode != null)
			desktopNode = (IEclipsePreferences) NotesPrefsRootNode.node("com.ibm.notes.desktopsets");
		if (desktopNode != null)
		{
			HPOption = desktopNode.get(INI_DISCOVER_HP, HP_CLASSIC);
		}
		else				
			HPOption = HP_CLASSIC;		// Default homepageFlag
	
		return HPOption;
	}
	
	/**
	 * Returns the first palette item whose ID starts with "CONN_UPDATE", or null if none does.
	 */
	private static Widget getUpdatesWidget()
	{
		Widget updatesWidget = null;
		Widget[] widgets = PalleteStore.getInstance().getPalleteItems();
		for (int x = 0; x < widgets.length; x++)
		{
			if ((widgets[x].getID()).startsWith("CONN_UPDATE"))
			{
				updatesWidget = widgets[x]; 
				break;
			}
		}
		return updatesWidget;
	}
	
	/**
	 * Reads Enable_Hidden_Homepage from the same desktop node and returns false when the node or
	 * the key is missing.
	 */
	private static boolean needHiddenHomepage()
	{		
		IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
		IEclipsePreferences NotesPrefsRootNode = null;
		IEclipsePreferences desktopNode = null;
		boolean needIt;	
		
		if (rootNode != null)
			NotesPrefsRootNode = (IEclipsePreferences) rootNode.node("NotesPreferences");

		if (NotesPrefsRootNode != null)
			desktopNode = (IEclipsePreferences) NotesPrefsRootNode.node("com.ibm.notes.desktopsets");
		if (desktopNode != null)
		{
			needIt = desktopNode.getBoolean("Enable_Hidden_Homepage", false); //$NON-NLS-1$
		}
		else				
			needIt = false;		// Default is not to use hidden homepage
	
		return needIt;
	}
	
	/**
	 * Any matching palette widget counts here, even one that is not a ViewWidget, which
	 * openUpdates requires.
	 */
	public static boolean UpdatesWidgetInstalled() {
		
		Widget w = getUpdatesWidget();
		
		// Updates widget exists
		if (w != null) {
			return true;
		} else {
			return false;
		}
	}

}
