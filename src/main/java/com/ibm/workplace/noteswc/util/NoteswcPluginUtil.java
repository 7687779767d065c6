/*
 * Hosts the native client inside the Eclipse workbench through one static helper that the plugin
 * calls at startup, at shutdown and on every window event. Each window event creates or moves a
 * single hidden scratchpad Label into a suitable shell, and that label's native handle is posted
 * to the native side through the dispatcher so content can be re-parented into it. startingNotes
 * and stoppingNotes add and drop the offline-state bridge, the launcher listener that diverts
 * notes: URLs, and the logout listener. Bidi text-direction handling, saved perspective/tab data,
 * launcher and home-page setup, a one-time preload job and an alpha-aware image down-scaler
 * complete the class. Nearly all state is static and is touched from UI jobs, background jobs and
 * plain threads.
 */
package com.ibm.workplace.noteswc.util;

import com.ibm.notes.java.ui.NotesUIWorkspace;
import com.ibm.rcp.jface.window.CustomPopup;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;
import com.ibm.rcp.offline.api.service.INetworkAware;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelper;
import com.ibm.rcp.offline.api.service.IOfflineServiceHelperFactory;
import com.ibm.rcp.offline.api.service.IServiceOfflineState;
import com.ibm.rcp.topology.Navigation;
import com.ibm.rcp.ui.launcher.ILauncherListener;
import com.ibm.rcp.ui.launcher.LauncherEvent;
import com.ibm.rcp.ui.launcher.LauncherManager;
import com.ibm.rcp.ui.launcher.UrlLauncherContributionItem;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.LauncherItemProvider;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesLogoutHandler;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcDefaultJob;
import com.ibm.workplace.noteswc.NotesWcDefaultUIJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.dialog.NotesDialogHandler;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.listeners.TabMenuListener;
import com.ibm.workplace.noteswc.views.NotesTabImageItem;
import com.ibm.workplace.noteswc.views.NotesView;
import com.ibm.workplace.noteswc.views.NotesViewHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import lotus.domino.NotesException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.internal.ActionSetContributionItem;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;

public class NoteswcPluginUtil {

    /**
     * Resolved once during class initialisation from the plugin's state location, so the plugin
     * instance must exist before this class is first touched; the file holds one key=value line
     * per saved entry.
     */
    private static final String PERSP_FILEPATH = NoteswcPlugin.getDefault().getStateLocation() + File.separator + "perspectiveMap.properties";
    
    private static final Logger s_logger = NotesWcLogger.get();
    
    public static final String DELIMITER = ":";
    public static final String INDEX_PREFIX = "index" + DELIMITER;
    
    /**
     * Looked up once at class load; showErrorMessage falls back to it whenever a null title is
     * passed.
     */
    private static String mesgDialogTitle = NoteswcPlugin.getResourceString("str.err.dialog.title");
    
    /**
     * Built on the first addLauncherListener call and kept for the session, so the same instance
     * can later be removed from the LauncherManager.
     */
    private static ILauncherListener _launcherListener;
    
    private static boolean s_winListenerAdded;
    private static IWindowListener s_windowListener;

    // personality IDs
    public static final String PERSONALITY_ID = "com.ibm.rcp.platform.PersonalityId";
    public static final String HANNOVER_PERSONALITY_ID = "com.ibm.rcp.platform.personality";
    public static final String DESIGNER_PERSONALITY_ID = "com.ibm.designer.domino.personality";
    public static final String SAMETIME_PERSONALITY_ID_PREFIX = "com.ibm.rtc";

    public static final String DESIGNER_CLIENT = "DESIGNER";
    public static final String NOTES_CLIENT = "NOTES";
    public static final String CLIENT_TYPE = "clientType";


	public static final boolean _isMacPlatform = Platform.getOS().equalsIgnoreCase("macosx");
	public static final boolean s_isWinPlatform = "win32".equalsIgnoreCase(Platform.getOS());


	private static final String SHOW_SHORTCUT_POPUP = "SHOW_SHORTCUT_POPUP";
	private static final String EIDITING_TOOLBAR_INTRO_CSS = "shortcutPopupEditingToolbar";
	
	/**
	 * Hidden label whose native handle is handed to the native side as the re-parenting container;
	 * null until first created and set back to null by its own dispose listener, so null means the
	 * next window event will create it.
	 */
	protected static Label _scratchPadContainer;
	/**
	 * Window that last gave up the scratchpad while closing; createNotesContainer will not put the
	 * label back into it while it is still reported as the active window.
	 */
	private static IWorkbenchWindow _lastWindowClosed;
	/**
	 * Set when the scratchpad is moved out of a closing window; createNotesContainer consumes it
	 * once, restoring focus in the window that now holds the label.
	 */
	private static boolean _needFocusUpdate;
	
	/**
	 * Keyed by first-level view id; one image item is shared by all tabs of that id and is removed
	 * when closingNotesView drops its tab count to zero.
	 */
	private static HashMap<String, NotesTabImageItem> _imageItemMap = new HashMap<String, NotesTabImageItem>();

	/**
	 * On Windows the shared SWTListener is installed as a display filter for SWT.Help while a
	 * shell is inactive, bound to that shell, so Help events from its controls are cancelled;
	 * activating or closing the shell detaches it again.
	 */
	private static ShellListener _shellListener = new ShellListener(){

		public void shellIconified(ShellEvent arg0) {	}

		public void shellDeiconified(ShellEvent arg0) {	}

		public void shellDeactivated(ShellEvent shellEvent) {
			if (s_isWinPlatform) {
				Object obj = shellEvent.getSource();
				if (obj instanceof Shell) {
					Shell shell = (Shell) obj;
					getSWTListener().setShell(shell);
					// The one shared listener is rebound to whichever shell deactivated most
					// recently.
					shell.getDisplay().addFilter(SWT.Help, getSWTListener());
				}
			}
			
		}

		public void shellClosed(ShellEvent shellEvent) {
			if (s_isWinPlatform) {
				Object obj = shellEvent.getSource();
				if (obj instanceof Shell) {
					Shell shell = (Shell) obj;
					getSWTListener().setShell(null);
					// The display is reached through the shell, and a disposed widget cannot be
					// queried, so a disposed shell skips the removal.
					if (!shell.isDisposed()) {
						shell.getDisplay().removeFilter(SWT.Help, getSWTListener());
					}
				}
			}
		}

		public void shellActivated(ShellEvent shellEvent) {
			//the active window has no active page, so re-parent the scratchpad control
			IWorkbenchWindow activeWWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// changeScratchPadParent creates the scratchpad if it does not exist yet, otherwise
			// moves it into the newly active shell.
			if (activeWWindow != null && activeWWindow.getActivePage() == null) {
				changeScratchPadParent();
			}
			
			if (s_isWinPlatform) {
				Object obj = shellEvent.getSource();
				if (obj instanceof Shell) {
					Shell shell = (Shell) obj;
					getSWTListener().setShell(null);
					shell.getDisplay().removeFilter(SWT.Help, getSWTListener());
				}
			}
		}
	};
	
	/**
	 * Set only through setFirstNotesPerspectiveOpened, which records the first id and ignores
	 * later ones.
	 */
	private static String _firstNotesPerspOpened;
	private static boolean s_needToSetFirstPersp = true;
	/**
	 * Non-null only between addOfflineListener and stoppingNotes; its presence stops a second
	 * offline registration.
	 */
	private static IOfflineServiceHelper _helper;
	
	/**
	 * Created lazily by getSWTListener and shared by every shell's help filter.
	 */
	private static SWTListener _listener;

	private static final String EMPTY_STRING = "";

	/**
	 * These numbers are compared with the value read from the GlobalTextDir desktop setting; any
	 * other value, including 0 when the setting is absent, and UNDEFINED itself, makes
	 * enforceBidiDirection fall through to the first-strong-character rule, exactly as CONTEXT
	 * does.
	 */
	public static final int GLOBAL_TEXT_DIR_LTR = 1;
	public static final int GLOBAL_TEXT_DIR_RTL = 2;
	public static final int GLOBAL_TEXT_DIR_CONTEXT = 3;
	public static final int GLOBAL_TEXT_DIR_UNDEFINED = 4;

	/**
	 * Unicode LEFT-TO-RIGHT EMBEDDING and RIGHT-TO-LEFT EMBEDDING marks, prepended by
	 * enforceBidiDirection.
	 */
	public static final String LRE = "\u202a";
	public static final String RLE = "\u202b";

	/**
	 * Stays UNDEFINED unless getGlobalTextDirection finds both bidi and per-field direction
	 * enabled, or the preference listener sees a GlobalTextDir change.
	 */
	private static int _globalTextDirection = GLOBAL_TEXT_DIR_UNDEFINED;
	/**
	 * Null until getGlobalTextDirection completes once; becoming non-null is what stops the
	 * settings from being read again.
	 */
	private static Boolean _isBidiNotesEnabled = null;

	private static final String GLOBAL_TEXT_DIRECTION = "GlobalTextDir";
	private static final String ENABLE_BIDI_NOTES = "EnableBiDiNotes";
	private static final String ENABLE_TEXT_DIRECTION_FORFIELDS = "EnableTextDirectionForFields";
	private static final String ONE_VALUE = "1";
	private static final String DESKTOP_SETS = "com.ibm.notes.desktopsets";

	public static final String MAIL_URL = "notes:///0000000000000E00/MailFS?OpenFrameset";
	public static final String CALENDAR_URL = "notes:///0000000000000E00/CalendarFS?OpenFrameset";
	public static final String CONTACTS_URL = "notes:///0000000000000E01";

	static CustomPopup popup;
	static MouseTrackAdapter shortcutMouseListener = null;

	//keeps the cached global text direction in sync with the desktop settings
	private static IEclipsePreferences.IPreferenceChangeListener _textDirectionChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			if (GLOBAL_TEXT_DIRECTION.equalsIgnoreCase(event.getKey())) {
				// The new value arrives as a string and is parsed as a decimal int; it is stored
				// whether or not bidi support was found enabled, so once attached it overrides the
				// value cached at first use.
				int newValue = Integer.valueOf((String) event.getNewValue());
				if (newValue != _globalTextDirection) {
					_globalTextDirection = newValue;
				}
			}
		}
	};

	private static final String COMP_APP_ACTIVITY = "com.ibm.rcp.composite.application.activity";
	private static final String BOOKMARKABLE_CA_PREFERENCE = "com.ibm.rcp.bookmark_level";
	private static final String BOOKMARK_LEVEL_SELECTION_PREFERENCE = "selection";

	
	/**
	 * AttachTextDirectionPreferenceListener
	 */
	public static void  attachTextDirectionPreferenceListener(){

			// Without this listener the cached direction only reflects what getGlobalTextDirection
			// read on its first call.
			IEclipsePreferences desktopPrefs = (IEclipsePreferences) new ManagedSettingsScope().getNode(DESKTOP_SETS);
			desktopPrefs.addPreferenceChangeListener(_textDirectionChangeListener);
	}
	
	
	/**
	 * Prefixes the string with LRE or RLE according to the given text direction.
	 */
	public static String enforceBidiDirection(String data, int globalTextDirection )
	{
		
		// Null and empty input come back unchanged, with no mark added.
		if ((data == null) || ("".equals(data)))
		{
			return data;
		}
		else
		{
			// If the incoming data string starts with LRE or RLE, strip it out, we will insert correct direction below
			if (data.startsWith(LRE) || data.startsWith(RLE))
			{
				// Only one leading mark is removed, so a string starting with LRE then RLE keeps
				// the RLE behind the new prefix.
				data  = data.substring(1);
			}
			
			if (globalTextDirection == GLOBAL_TEXT_DIR_LTR)
			{
				// if explicitly LTR, then retrun string preceded by LRE
				return LRE + data;
			}
			else
			{
				if(globalTextDirection== GLOBAL_TEXT_DIR_RTL){
					return RLE+data;
				}
				// Otherwise follow the first strongly directional character
				else {
					// Scans for the first strongly directional character: "abc" gets LRE, Hebrew
					// or Arabic text gets RLE, while "123" or "!?" (digits and neutrals only)
					// reach the end and are returned without any mark.
					for ( int i=0; i<data.length(); i++ )
					{
						byte classifier = Character.getDirectionality(data.charAt(i));
						
						if ( classifier == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||  
							 classifier == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC )
						{
							// RTL character, return string preceded by RLE
							return RLE + data;
						}
						
						if ( classifier == Character.DIRECTIONALITY_LEFT_TO_RIGHT )
						{
							// LTR character, return string preceded by LRE
							return LRE + data;
						}
					}
				}
			}
		}
		
		return data;
	}

	/**
	 * Reads the global text direction from the desktop settings once and caches it.
	 */
	public static int getGlobalTextDirection()
	{
		
		// The three desktop settings are read once; every later call returns the cached int even
		// if the bidi flags change.
		if (_isBidiNotesEnabled == null)
		{
			boolean result = false;
			 ManagedSettingsScope managedSettingsScope = new ManagedSettingsScope();
			 if (managedSettingsScope != null){
				 IEclipsePreferences desktopPrefs = (IEclipsePreferences)managedSettingsScope.getNode(DESKTOP_SETS);	
				 if (desktopPrefs!= null)
				 {
					 // Bidi support and per-field direction must both be "1" before the direction
					 // itself is read; otherwise the cache keeps its current value, normally
					 // UNDEFINED (4).
					 String enableNotesBidi = desktopPrefs.get(ENABLE_BIDI_NOTES, "0");
					 result = ONE_VALUE.equalsIgnoreCase(enableNotesBidi);
					 if (result)
					 {
						 String enableTxtDir = desktopPrefs.get(ENABLE_TEXT_DIRECTION_FORFIELDS, "0");
						 if (ONE_VALUE.equalsIgnoreCase(enableTxtDir))
						 {
							 // A missing GlobalTextDir yields "0", which matches no constant and
							 // so behaves like CONTEXT in enforceBidiDirection.
							 String txtDirection = desktopPrefs.get(GLOBAL_TEXT_DIRECTION, "0");
							 // A non-numeric stored value makes Integer.valueOf throw
							 // NumberFormatException before the flag below is set, so the next
							 // call reads the settings again.
							 _globalTextDirection = Integer.valueOf(txtDirection).intValue();
						 }
					 }
				 }
			 }
			 _isBidiNotesEnabled = new Boolean(result);
		}
		return _globalTextDirection;
	}
	
	/**
	 * Returns the Notes resource string for the given id, or an empty string.
	 */
    public static String getNotesString(int id)
    {
        String result = null;

        // A null result from the native lookup becomes the empty string, so callers never receive
        // null.
        result = NotesNativeCalls.getNotesResourceString(id, NoteswcPlugin.class);

        if (result == null)
        {
            result = EMPTY_STRING;
        }
        return result;
    }

	public static void handleAbnormalShutdown() {
		String message = NoteswcPlugin.getResourceString("str.err.notes.abnormal.shutdown");
		showErrorMessage(mesgDialogTitle, message);
	}
	
	/**
	 * Must run on the UI thread while a workbench window is active, because that window's shell
	 * parents the modal error dialog.
	 */
	public static void showErrorMessage(String title, String message) {
		if(title == null) {
			title = mesgDialogTitle;
		}
		
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		MessageDialog.openError(shell, title, message);
	}

	public static void startingNotes(final IWorkbenchWindow window) {
		// The offline bridge is skipped on the gtk SWT port; the launcher and logout listeners are
		// registered on every platform.
		if(!SWT.getPlatform().equals("gtk")) {
			addOfflineListener();
		}

		addLauncherListener();
		
		//register Notes logout listener
		NotesLogoutHandler.addNotesLogoutListener(NotesDialogHandler.getInstance());
	}
	
	public static void stoppingNotes() {
		//deregister Notes logout listener
		NotesLogoutHandler.removeNotesLogoutListener(NotesDialogHandler.getInstance());
		
		// Clearing the helper lets the next startingNotes build a fresh offline registration.
		_helper = null;
		
		// Passing false disposes the scratchpad, and its dispose listener then nulls the field.
		createNotesEmbeddingContainer( false, false);
	}

	/**
	 * @return active part
	 */
	public static IWorkbenchPart getActivePart() {
		IWorkbenchPart part = null;

		// Returns null when there is no active window or the window has no active page;
		// getActivePerspective follows the same path.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				part = page.getActivePart();
			}
		}

		return part;
	}
	
	public static IPerspectiveDescriptor getActivePerspective()
	{
		IPerspectiveDescriptor perspDesc = null;

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				perspDesc = page.getPerspective();
			}
		}

		return perspDesc;
	}
	
	public static IWorkbenchWindow getPrimaryWindow(){
		// The first window whose shell carries the standard personality id wins; a
		// designer-personality window is used only when none exists, and null results if neither
		// is open.
		IWorkbenchWindow window = getWindow(NoteswcPluginUtil.HANNOVER_PERSONALITY_ID);
		if (window == null){
			window = getWindow(NoteswcPluginUtil.DESIGNER_PERSONALITY_ID);
		}
		return window;
	}
	
	private static IWorkbenchWindow getWindow(String personalityId)
	{
		IWorkbenchWindow window = null;
		
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		if (windows != null){
			for (int i = 0; i < windows.length; i++){
				Shell shell = windows[i].getShell();
				// Windows tag their shell with a personality id under PERSONALITY_ID; shells
				// without it yield null and never match.
				String id = (String)shell.getData(PERSONALITY_ID);
				if (personalityId.equals(id)){
					window = windows[i];
					break;
				}
			}
		}
		return window;
	}
	
	
	public static int getNotesMainWindowCount(){
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		int count = 0;
		if (windows != null){
			for (int i = 0; i < windows.length; i++){
				Shell shell = windows[i].getShell();
				String id = (String)shell.getData(PERSONALITY_ID);
				if (NoteswcPluginUtil.HANNOVER_PERSONALITY_ID.equals(id) || NoteswcPluginUtil.DESIGNER_PERSONALITY_ID.equals(id)){
					count++;
					// Counting stops at 2, so callers only learn none, one or several: three
					// primary windows still return 2.
					if (count == 2){
						break;
					}
				}
			}
		}
		return count;
	}
	
	public static String getCurrentClientType(){
		//default should be NOTES
		String clientType = NoteswcPluginUtil.NOTES_CLIENT;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null){
			Shell shell = window.getShell();
			// Shell data under CLIENT_TYPE overrides the NOTES default; no active window, or no
			// such data, also yields NOTES.
			String value = (String)shell.getData(CLIENT_TYPE);
			if (value != null){
				clientType = value;
			}
		}
		return clientType;
	}
	
	
	public static IWorkbenchWindow getDesignerWindow(){	
		return getWindow(NoteswcPluginUtil.DESIGNER_PERSONALITY_ID);
	}
	
	public static IWorkbenchWindow getActiveTabbedWindow(){
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		if(activeWindow != null && activeWindow.getShell() != null) {
			Object personality = activeWindow.getShell().getData(PERSONALITY_ID);
			// A window opened by launch-in-new-window is returned itself; any other case,
			// including no active window, falls back to getPrimaryWindow, which may return null.
			if("com.ibm.rcp.platform.internal.launchInNewWindowpersonality".equalsIgnoreCase((String)personality)) {
				return activeWindow;
			}
		}
		
		return getPrimaryWindow();
	}
		
	/**
	 * Returns true if the string is null or blank.
	 * @param seedStr the string to be examined
	 * @return true if seedStr is null or contains only whitespace
	 */
	public static boolean isNullOrEmpty(String seedStr) {
		// Whitespace counts as empty: "  " returns true, " a " returns false.
		if (null != seedStr && !seedStr.trim().equals("")) {
			return false;
		} else {
			return true;
		}

	}
	
	/**
	 * @param part
	 * @return true if the part is Notes content, false otherwise
	 */
	public static boolean isNotesContentPart(IWorkbenchPart part) {
		//relies on the CSI view IDs and the side calendar ID
		boolean isNotesPart = false;
		if(part != null) {
			String partId = part.getSite().getId();
			// A part counts when it is a NotesView or its site id is one of three known view ids;
			// every other part, including null, returns false.
			isNotesPart = (part != null &&
					(part instanceof NotesView ||
					partId.equals("com.ibm.rcp.csiviews.viewpart.CSIViewPart") ||
					partId.equals("com.ibm.rcp.csiviews.viewpart.CSINavViewPart") || 
					partId.equals("com.ibm.workplace.ui.sidecalendar.views.SideCalendarViewPart")));
		}	
		return isNotesPart;
	}

	/**
	 * Releases the tab image item and clears the grouping info of a closing Notes view.
	 */
	public static void closingNotesView(NotesViewContext context, IWorkbenchWindow window) {
		if (context == null){
			return;
		}
		// The second-level id is null for a first-level view, which decides whose grouping info is
		// cleared below.
		final String firstLevelID = context.getFirstLevelID();
		final String secondLevelID = context.getSecondLevelID();
		
		//remove the image item mapping
		NotesTabImageItem tabImgItem = _imageItemMap.get(firstLevelID);
		if (tabImgItem != null){
			// Each closing view gives back one tab count on its first-level item; at 0 the item is
			// dropped from the map and disposed, so a later getTabImageItem with that key builds a
			// new one.
			tabImgItem.modifyTabCount(-1);
			if(tabImgItem.getTabCount() == 0){
				_imageItemMap.remove(firstLevelID);
				tabImgItem.dispose();
				tabImgItem = null;
			}
		}


		//If its a second level, remove its grouping info, otherwise the first level's
		if(secondLevelID != null){
			GroupingInfoUtil.getInstance().clearGroupingInfo(secondLevelID, window);
		}else{
			GroupingInfoUtil.getInstance().clearGroupingInfo(firstLevelID, window);
		}
	}

	public static void savePerspectiveData(String perspectiveId, String url) {
		// Locks the shared session-tab map while writing; a null perspective id is silently
		// ignored.
		synchronized (NoteswcPlugin._prevSessionTabs) {
			if (perspectiveId != null)
				NoteswcPlugin._prevSessionTabs.put(perspectiveId, url);
		}
	}

	public static void writePerspectiveData(Properties properties) {
		// Null or empty properties mean there is nothing to keep, so any existing file is deleted
		// instead of written empty.
		if (properties != null && !properties.isEmpty()) {
			FileWriter writer = null;
			try {
				writer = new FileWriter(PERSP_FILEPATH);
				Enumeration keys = properties.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					// Entries go out as raw key=value lines in enumeration order, without
					// escaping, matching the split at the first '=' that restorePerspectiveData
					// performs.
					writer.write(key + "=" + properties.getProperty(key) + "\n");
				}
			} catch (IllegalStateException e) {
				if (s_logger.isLoggable(Level.FINEST)){
					s_logger.log(Level.FINEST, "The perspectiveMap file writing threw exception", e);
				}
			} catch (IOException e) {
				if (s_logger.isLoggable(Level.FINEST)){
					s_logger.log(Level.FINEST, "The perspectiveMap file writing threw exception", e);
				}
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					if (s_logger.isLoggable(Level.FINEST)){
						s_logger.log(Level.FINEST, "The perspectiveMap file writer's closing threw exception", e);
					}
				}
			}
		} else {
			File file = new File(PERSP_FILEPATH);
			if (file.exists()) {
				boolean couldDelete = file.delete();
				if (s_logger.isLoggable(Level.FINE)){
					s_logger.log(Level.FINE, "The deletion of perspectiveMap file returned value: " + couldDelete);
				}
			}
		}
	}

	public static void restorePerspectiveData(Properties lastSessionMap) {
		// The target map is locked while it is filled; a missing file leaves it unchanged and is
		// only logged at FINEST.
		synchronized (lastSessionMap) {
			File file = new File(PERSP_FILEPATH);
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = reader.readLine();
				while (line != null) {
					int index = line.indexOf('=');
					// index > 1 means keys need at least two characters: "ab=x" is read, while
					// "a=x" and lines without '=' are skipped.
					if(index > 1) {
						String key = line.substring(0, index);
						// The value is everything after the first '=', so "k1=a=b" stores "a=b".
						String value = line.substring(index+1);
						if(!"homepref".equals(key)) {
							// Every value except the homepref entry is lower-cased with English
							// rules, e.g. "Mail.NSF" becomes "mail.nsf".
							value = value.toLowerCase(Locale.ENGLISH);
						}
						lastSessionMap.put(key, value);
					}
					line = reader.readLine();
				}
			} catch (FileNotFoundException e) {
				if (s_logger.isLoggable(Level.FINEST)){
					s_logger.log(Level.FINEST, "The perspectiveMap file reading threw exception", e);
				}
			} catch (IOException e) {
				if (s_logger.isLoggable(Level.FINEST)){
					s_logger.log(Level.FINEST, "The perspectiveMap file reading threw exception", e);
				}
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
					if (s_logger.isLoggable(Level.FINEST)){
						s_logger.log(Level.FINEST, "The restored perspective map is: " + lastSessionMap);
					}
				} catch (IOException e) {
					if (s_logger.isLoggable(Level.FINEST)){
						s_logger.log(Level.FINEST, "The closure of FileReader for perspectiveMap file threw exception", e);
					}
				}
			}
		}
	}

	public static boolean isCompAppOnDisplay() {
		IWorkbenchActivitySupport actSupport = PlatformUI.getWorkbench().getActivitySupport();
		IActivityManager actMgr = actSupport.getActivityManager();
		Set enabledActSet = actMgr.getEnabledActivityIds();
		// True only while the composite application activity is enabled in the workbench activity
		// manager.
		return (enabledActSet.contains(COMP_APP_ACTIVITY));
	}

	public static String[] getTopologyPreference(String perspId, String prefName) {
		String[] prefs = null;
		Navigation tpNav = 
			NoteswcPlugin.getDefault().getTopologyHandler().getNavigation(perspId);
		// Null results when the topology handler has no navigation for the perspective id.
		if (tpNav != null) {
			prefs = tpNav.getPreference(prefName);
		}
		return prefs;
	}

	public static boolean isBookmarkablePreference(String perspId) {
		String[] prefs = getTopologyPreference(perspId, BOOKMARKABLE_CA_PREFERENCE);
		// Only the first value counts, compared without case: {"Selection", "x"} is bookmarkable,
		// {"x", "selection"} is not.
		if (prefs != null && prefs.length > 0 && BOOKMARK_LEVEL_SELECTION_PREFERENCE.equalsIgnoreCase(prefs[0])) {
			return true;
		}
		return false;
	}
	
    private static void removeLauncherListener(){
        if (_launcherListener != null){
            LauncherManager.getInstance().removeLauncherListener(_launcherListener);
        }
    }
	
	//One listener for launches in the same and in a new window
	private static void addLauncherListener() {
        // The listener is built on the first call and reused; each call registers it with the
        // LauncherManager.
        if (_launcherListener == null) {
            _launcherListener = new ILauncherListener() {
                public void preLaunchItemInNewWindow(
                        LauncherEvent ev) {
                    preItem(ev,true);
                }
 
                public void preLaunchItem(LauncherEvent ev) {
                    preItem(ev,false);
                }
                // Both launch kinds arrive here, with newWin telling launchNotesApp whether to
                // open a new window.
                public void preItem(LauncherEvent event, boolean newWin) {
                    Object item = event.getLauncherContributionItem();
                    if ( item instanceof UrlLauncherContributionItem){
                        UrlLauncherContributionItem contribItem = (UrlLauncherContributionItem)item;
                        String url = contribItem.getUrl();

                        //measure the bookmark launch performance if performance logging is on
                        if (NoteswcPlugin.getDefault().isLogPerformance()) {
                            s_logger.log(Level.WARNING, "Launch url start:"+  System.currentTimeMillis() + ":" + url);
                        }

                        // Only URLs starting with notes: (in any case) are diverted; every other
                        // launch continues untouched.
                        if (url != null && url.toLowerCase(Locale.ENGLISH).startsWith("notes:")){
                            if (s_logger.isLoggable(Level.FINEST)){
                                s_logger.logp(Level.FINEST, this.getClass().getName(), "Vetoing bookmark launch for url", "URL string is: " + url, "");
                            }
                            boolean launchOk = launchNotesApp(url,newWin);
                            if(launchOk){
                                // Setting doIt to false stops the launcher's own handling, which
                                // happens only when launchNotesApp reports success; a failed
                                // same-window open lets the launcher run its default path.
                                event.doIt = false;
                            }
                        }
                    }// end if isntanceof
                }//end method

                public void postLaunchItemInNewWindow(LauncherEvent ev) {
                }

                public void postLaunchItem(LauncherEvent ev) {
                }
            };
        }//end if
        LauncherManager.getInstance().addLauncherListener(_launcherListener);
    }//end method
 
    //launch notes url
    public static boolean launchNotesApp(String url,boolean newWindow){
        // In new-window mode the result is always true, because the work is only queued here and
        // never checked.
        boolean launched = true;

        if (!newWindow){
            NotesUIWorkspace ws = new NotesUIWorkspace();
            try {
                // Same-window launches open in the caller's thread; a NotesException prints its
                // trace and makes the method return false.
                ws.openUrl(url);

                if (NoteswcPlugin.getDefault().isLogPerformance()) {
                	s_logger.log(Level.WARNING, "Launch url end:"+  System.currentTimeMillis() + ":" + url);
                }

            } catch (NotesException e) {
                e.printStackTrace();
                launched = false;
            }
        }else{
            char seperartor = '?';
            // URLs containing ".xsp" are sent as an ExecuteCommandRequest whose xspoinw parameter
            // carries the URL, posted through the dispatcher.
            if (url.indexOf(".xsp")!=-1){
               final String STR_REQUEST = "xspoinw";
               ExecuteCommandRequest exCmd = new ExecuteCommandRequest(0);
               exCmd.addParameter(STR_REQUEST,url);
               NotesDispatcherService.getInstance().postMessage(exCmd.toXmlString());
            } else {
                // Other URLs get an oinw query flag: a URL without '?' gains "?oinw", while one
                // ending in "?OpenView" gains "&oinw".
                int index = url.indexOf(seperartor);
                if (index != -1){
                    seperartor = '&';
                }
                final String notesUrl = url + seperartor +"oinw";

                final String message = "Launch notes bookmark url in new window";

                // The view is created later inside a UI job, so this method returns before the new
                // window exists.
                NotesWcDefaultUIJob launchUrl = new NotesWcDefaultUIJob(message){
                    public IStatus runInUIThread(IProgressMonitor arg0) {
                        
                        if (s_logger.isLoggable(Level.FINE)){
                            s_logger.log(Level.FINE,message + ", url = : "+notesUrl);
                        }
                        NotesViewHelper.createNotesView(notesUrl, 0, true);
                        return Status.OK_STATUS;
                    }   		
                };
                launchUrl.schedule();
            }
        }
        return launched;
    }
 
	private static void removeDiscoverFromHelp(final IContributionItem item) {
		if(item != null && item instanceof IMenuManager) {
			// A background thread polls the Help menu for the getting-started action up to 100
			// times, sleeping 100 ms after each try, so the search lasts at most about 10 seconds.
			Thread t_xul = new Thread("RemoveDiscoverFromHelp") { //$NON-NLS-1$
    			public void run() {
    			    IContributionItem item2 = null;
    			    for (int i = 0; i < 100 && item2 == null; i++) {
    			    	item2 = ((IMenuManager) item).find("com.ibm.notes.gettingstarted.actions.GettingStartedAction");

    			    	try {
    			    		Thread.sleep(100);
    			    	} catch (InterruptedException e) {
    			    		if(s_logger.isLoggable(Level.WARNING)) {
    			    			s_logger.log(Level.WARNING, "Failed to sleep - continue");
    			    		}
    			    	}
    			    }
    			    
    			    // Only an action-set item is hidden; if nothing was found the menu is left as
    			    // it is.
    			    if (item2 instanceof ActionSetContributionItem) {
    			    	item2.setVisible(false);
    			    }
    			}
    		};
    		t_xul.start();
    	}
    }
	
	public static void addLauncherContributions(IWorkbenchWindow window) {
		LauncherManager launcherMgr = LauncherManager.getInstance(window);

		// When the standard Discover launcher item is absent, the fallback Getting Started item is
		// appended; when that is unavailable too, the Help menu entry is hidden instead.
		IContributionItem contribItem = launcherMgr.find("com.ibm.rcp.gettingstarted.GettingstartPerspective");
		if (contribItem == null) { // no standard Discover perspective launcher item

			//transparently fall back to the Getting Started perspective if it's present
			contribItem = LauncherItemProvider.getGettingStartItem();
			if (contribItem != null) {
				launcherMgr.appendToGroup("com.ibm.rcp.ui.contributions", contribItem); //$NON-NLS-1$
			} else {

				// The cast to the internal WorkbenchWindow is needed to reach the menu manager, so
				// the window must be that concrete class.
				IMenuManager mgr = ((WorkbenchWindow) window).getMenuManager();

				IContributionItem item = mgr.findUsingPath("help"); //$NON-NLS-1$

				//Getting Started is not available, so hide its entry in the Help menu
				removeDiscoverFromHelp(item);
			}
		}
		
		// The home page item is appended only when missing, so repeated calls for the same window
		// add it once.
		contribItem = launcherMgr.find("com.ibm.workplace.noteswc.views.NotesHomepage");
		if(contribItem == null){
			launcherMgr.appendToGroup("com.ibm.rcp.ui.contributions", LauncherItemProvider.getHomepageItem());
		}
	}
	//shows the home page chosen in the desktop settings
	public static void launchHomePage(){
		NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob("HomePageLauncherJob") {			
			// The desktop setting is read inside the job each time, so a changed choice takes
			// effect on the next launch.
			public IStatus runInUIThread(IProgressMonitor arg0) {
				//find the perspective id
				IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
				IEclipsePreferences NotesPrefsRootNode = null;
				IEclipsePreferences desktopNode = null;
				String HPOption = null;
				if(rootNode != null){
					NotesPrefsRootNode = (IEclipsePreferences) rootNode.node("NotesPreferences");			
				}
				if(NotesPrefsRootNode != null){
					desktopNode = (IEclipsePreferences)NotesPrefsRootNode.node("com.ibm.notes.desktopsets");
				}
				if (desktopNode != null) {
					// $DISCOVER_HOMEPAGE chooses the target: "4" opens the updates page, "2" or
					// "6" the getting-started perspective, anything else, including the default
					// "1", the home-page perspective.
					HPOption = desktopNode.get("$DISCOVER_HOMEPAGE", "1");
				} else {
					//default value when the desktop settings can't be found
					HPOption = "1";
				}
				if("4".equals(HPOption)) {
					LauncherItemProvider.openUpdates();//opens the Updates page
				} else {
					IWorkbench workbench = PlatformUI.getWorkbench();
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					if (window == null){
						//no active window to show the perspective in
						return Status.CANCEL_STATUS;
					}
					String perspectiveId = null;
					try {
						if (HPOption.equals("2") || HPOption.equals("6")) {
							perspectiveId = "com.ibm.rcp.gettingstarted.GettingstartPerspective";
						} else {
							perspectiveId = "com.ibm.workplace.noteswc.homepage.perspective";
						}
						workbench.showPerspective(perspectiveId, window);
					}
					catch (WorkbenchException we) {
						// A failed perspective switch prints its trace and ends the job with
						// CANCEL_STATUS, as a missing active window does.
						we.printStackTrace();
						return Status.CANCEL_STATUS;
					}
				}
				
				return Status.OK_STATUS;
			}
		};
		uiJob.schedule();

	}

	private static void createNotesContainer() {
		// Each guard below leaves the scratchpad untouched: no active window, the window just
		// closed, no shell, or a personality id starting with SAMETIME_PERSONALITY_ID_PREFIX.
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWindow == null){
			return;
		}

		if (activeWindow == _lastWindowClosed){
			return;
		}

		Composite activeWinShell = activeWindow.getShell();
		if (activeWinShell == null){
			return;
		}
		
		String value = (String) activeWinShell.getData(PERSONALITY_ID);
		if (value != null && value.startsWith(SAMETIME_PERSONALITY_ID_PREFIX)){
			//we don't create on a Sametime window.
			return;
		}
		//create a hidden scratch pad control and it's parent is the current active shell
		if (_scratchPadContainer == null) {
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "Creating  a new scratchpad control");
			}
			// Invisible, sized 0x0 for grid layouts and with redraw off, the label takes no room
			// in the shell; its native handle is what sendScratchPadInfoToNotes reports.
			_scratchPadContainer = new Label(activeWinShell, SWT.TRANSPARENT | SWT.NO_BACKGROUND);
			_scratchPadContainer.setText("scratchpad");
			GridData gData = new GridData();
			gData.heightHint = 0;
			gData.widthHint = 0;
			_scratchPadContainer.setLayoutData(gData);
			_scratchPadContainer.setVisible(false);
			_scratchPadContainer.setRedraw(false);
			_scratchPadContainer.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent arg0) {
					// Nulling the field on dispose lets changeScratchPadParent create a new label
					// at the next window event.
					_scratchPadContainer.removeDisposeListener(this);
					_scratchPadContainer = null;
					if (s_logger.isLoggable(Level.FINE)) {
						s_logger.log(Level.FINE, "Scratchpad control is disposed ");
					}
				}				
			});

		} else {
			// A disposed label whose reference is still held is left alone; its dispose listener
			// clears the field.
			if (_scratchPadContainer.isDisposed()){
				//Scratchpad is disposed and therefore we will not create a new one. 
				return;
			}
			// Already in the active shell: only the pending focus update requested by
			// updateSratchpadParent is run, once.
			if (_scratchPadContainer.getParent() == activeWinShell) {
				if (_needFocusUpdate) {
					updateActivePageFocus(activeWindow);
					_needFocusUpdate = false;
				}
				return;
			}

			Composite oldParent = _scratchPadContainer.getParent();
			// The existing label is moved rather than recreated, and no new handle message is sent
			// from this path.
			_scratchPadContainer.setParent(activeWinShell);

			if (s_logger.isLoggable(Level.FINE) && oldParent != null) {
				s_logger.log(Level.FINE, "Scratchpad control parent has changed, old parent handle = " + NotesBootstrap.getNotesBootstrap().getControlHandle(oldParent) +
						" ,  new parent handle = " + NotesBootstrap.getNotesBootstrap().getControlHandle(activeWinShell));
			}
		} 
	}

	public static void createNotesEmbeddingContainer(boolean create, final boolean sendContainerHwndToNotes) {
		// On macOS both modes do nothing, so the scratchpad is neither created nor disposed there.
		if (_isMacPlatform) return;
		if (create) {
			//If there are no active windows, we should not bother to create embedded window.
			NotesWcDefaultUIJob createNotesEmbeddingContainerUIJob = new NotesWcDefaultUIJob(" create a SWT container for re-parenting") {
				public IStatus runInUIThread(IProgressMonitor arg0) {
					createNotesContainer();
					return Status.OK_STATUS;
				}
			};
			// DECORATE is the lowest job priority, so creation runs after more urgent pending
			// jobs.
			createNotesEmbeddingContainerUIJob.setPriority(Job.DECORATE);
			if (sendContainerHwndToNotes) {
				createNotesEmbeddingContainerUIJob.addJobChangeListener(new JobChangeAdapter() {
					public void done(IJobChangeEvent event) {
						// done() fires after the job ends even if nothing was created;
						// sendScratchPadInfoToNotes checks for a null label itself.
						sendScratchPadInfoToNotes();
					}
				});
			}

			createNotesEmbeddingContainerUIJob.schedule();
		}
        else
        {
            if (_scratchPadContainer!=null)
            {
            	if (!_scratchPadContainer.isDisposed()) {
                    // Disposal triggers the dispose listener, which resets the field to null.
                    _scratchPadContainer.dispose();
            	}
            }
        }
	}

	
	private static void sendScratchPadInfoToNotes() {
		if (_scratchPadContainer == null) {
			return;
		}
		NotesWcDefaultJob sendScratchPadJob = new NotesWcDefaultJob("Send scratchpad container info to Notes") {
			protected IStatus run(IProgressMonitor arg0) {
				// The handle is read inside the background job, after the null check above, and
				// sent as a one-element request carrying the hwnd attribute.
				String reqXml = "<request><scratchpad hwnd='" +
								NotesBootstrap.getNotesBootstrap().getControlHandle(_scratchPadContainer) +
								"'/></request>";
				NotesDispatcherService.getInstance().postMessage(reqXml);
				
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, "Posted SratchPad Information to Notes, info = : " + reqXml);
				}
				return Status.OK_STATUS;
			}
		};
		sendScratchPadJob.schedule();
	}

	public static void windowClosed(final IWorkbenchWindow windowToClose) {
		// Grouping-info references to the closing window are cleared in a background job, while
		// the menu, scratchpad and shell-listener cleanup below run in the caller's thread.
		NotesWcDefaultJob clearWinRefs = new NotesWcDefaultJob("Clear window references"){

			protected IStatus run(IProgressMonitor arg0) {
				GroupingInfoUtil.getInstance().clearWindowReference(windowToClose);

				return Status.OK_STATUS;
			}

		};
		clearWinRefs.schedule();
		TabMenuListener.removeMenuManager(windowToClose);
		// Runs while the closing window still answers getShell, since the label's current shell is
		// compared with it.
		updateSratchpadParent(windowToClose);
		if (windowToClose.getShell() != null) {
			windowToClose.getShell().removeShellListener(_shellListener);
		}
    }

	private static void updateSratchpadParent(IWorkbenchWindow windowToClose) {
		if (_scratchPadContainer  != null && !_scratchPadContainer.isDisposed()) {
			Shell currentShell = _scratchPadContainer.getShell();
			// Nothing to do unless the label currently sits in the closing window.
			if (currentShell != windowToClose.getShell())
				return;

			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows(); 
			// With only the closing window left there is nowhere to move the label, so it stays in
			// that shell.
			if (windows.length == 1) {
				return;
			}

			// The first other window with a live, different shell and no
			// SAMETIME_PERSONALITY_ID_PREFIX personality receives the label; the two flags then
			// make the next createNotesContainer restore focus there and keep the label out of the
			// closing window.
			for (int i =0; i < windows.length; i++) {
				if (windowToClose != windows[i]) {
					Shell shell =  windows[i].getShell();
					String value = (String) shell.getData(PERSONALITY_ID);
					if (value != null && value.startsWith(SAMETIME_PERSONALITY_ID_PREFIX)){
						//We can't reparent to Sametime window.
						continue;
					}
					if (shell != null && (shell != currentShell) && !shell.isDisposed()){
						_scratchPadContainer.setParent(shell);
						_needFocusUpdate = true;
						_lastWindowClosed = windowToClose;

						if (s_logger.isLoggable(Level.FINE) && currentShell != null) {
							s_logger.log(Level.FINE, "Scratchpad control parent has changed, old parent handle = " + NotesBootstrap.getNotesBootstrap().getControlHandle(currentShell) + 
									" ,  new parent handle = " + NotesBootstrap.getNotesBootstrap().getControlHandle(shell));
						}
						return;
					}
				}
			}
		}
	}

	private static void updateActivePageFocus(final IWorkbenchWindow workbenchWindow) {
		NotesWcDefaultUIJob updateFocus = new NotesWcDefaultUIJob("Update focus in the next active window") {
			public IStatus runInUIThread(IProgressMonitor arg0) {
				IWorkbenchPage page = workbenchWindow.getActivePage();
				// Without an active page the job is cancelled; otherwise the active part gets
				// focus, falling back to the active editor.
				if (page == null) {
					return Status.CANCEL_STATUS;
				}
				IWorkbenchPart activePart = page.getActivePart();
				if (activePart != null) {
					activePart.setFocus();
				} else {
					IEditorPart activeEditor = page.getActiveEditor();
					if (activeEditor != null) {
						activeEditor.setFocus();						
					}
				}
				return Status.OK_STATUS;
			}
		};
		updateFocus.schedule();
	}
	
	
	public static void windowActivated(IWorkbenchWindow window) {
		changeScratchPadParent();
	}

	public static void windowOpened(IWorkbenchWindow window) {
		// Every opened window gets the scratchpad check and the shell listener; only windows with
		// the standard personality also get launcher contributions, designer activity pruning, the
		// shortcut popup and the preload.
		changeScratchPadParent();

		if (window != null) {
			Shell shell = window.getShell();
			if (shell != null) {
				String value = (String) shell.getData(PERSONALITY_ID);
				if (value != null && HANNOVER_PERSONALITY_ID.equals(value)){

					addLauncherContributions(window);
					disableDesignerActivities();
					if (window instanceof IWorkbenchWindow) {
						addShortcutPopup(window);
					}
					// preload the xpages runtime
					long preloadTime = System.currentTimeMillis();
					preloadXpageRuntime();
					// This measures only the scheduling of the preload job, not the preload
					// itself.
					preloadTime = System.currentTimeMillis() - preloadTime;
					if (s_logger.isLoggable(Level.FINE)) {
						s_logger.log(Level.FINE, "NoteswcPluginUtil::The new method to preload xpages took: " + preloadTime + " ms");
					}
				}
				shell.addShellListener(_shellListener);
			}
		}
	}
	
	/**
	 * Set right after scheduling, so the preload job is scheduled at most once per session however
	 * many windows open.
	 */
	private static boolean s_donePreloading = false;
	
	
	private static void preloadXpageRuntime(){
		if (s_donePreloading) {
			return;
		}
		Job job = new Job ("XpagePreloaderJob") {
			protected IStatus run(IProgressMonitor arg0) {
				final boolean timeThisJob = true; //switch for timing the preload job
				long start = 0, end = 0;
				if (timeThisJob)
					start = System.nanoTime();
				String preloadAppsPref = null;
				int preloadXspPref = -1;
				ManagedSettingsScope mss = null;
				ManagedSettingsPreferences msp = null;
				String[] allKeys = null;
				boolean eclipsePreferencePreloadSet = false;
				String prefix = "com.ibm.xsp.rcp.perf.preload";
				try {
					mss = new ManagedSettingsScope();
					msp = (ManagedSettingsPreferences) mss.getNode("com.ibm.xsp.rcp");
					allKeys = msp.keys();
					if (allKeys != null) {
						for (String key : allKeys) {
							// One key under the preload prefix with a non-null value is enough to
							// trigger the preload.
							if (key.startsWith(prefix)) {
								String value = msp.get(key, null);
								if(value != null) {
									eclipsePreferencePreloadSet = true;
									break; //one such key found, good to go with it
								}
							}
						}
					}
					//Fall back to the desktop settings when no Eclipse preference is set for preload
					if (!eclipsePreferencePreloadSet) {
						IEclipsePreferences prefs = (IEclipsePreferences)new ManagedSettingsScope().getNode("com.ibm.notes.desktopsets");
						if (prefs != null) {
							// A non-blank XPagesPreloadDB or an XPagesPreload of exactly 1 also
							// triggers it; read errors are logged at FINE and leave the defaults,
							// which trigger nothing.
							preloadAppsPref = prefs.get("XPagesPreloadDB", null);
							preloadXspPref = prefs.getInt("XPagesPreload", 0);
						}
					}
				}
				catch (Exception e){
					if (s_logger.isLoggable(Level.FINE)) {
						s_logger.log(Level.FINE, "Exception while reading the com.ibm.xsp.rcp preferences ",e);
					}
				}
				
								
				if (eclipsePreferencePreloadSet || ((preloadAppsPref != null) && !"".equals(preloadAppsPref.trim())) || (preloadXspPref == 1)) {
					try {
						if (s_logger.isLoggable(Level.FINE)){
							if(!eclipsePreferencePreloadSet) {
								s_logger.log(Level.FINE, "Invoking RcpPlugin.doPreload(),as notes.ini file contains XpagePreload keys");
							}
							else {
								s_logger.log(Level.FINE, "Invoking RcpPlugin.doPreload(),as Eclipse preferences -> Xpage Performance contains XpagePreload DB");
							}									
						}
						Bundle bundle = Platform.getBundle("com.ibm.xsp.rcp");
						if(bundle != null) {
							// The plugin class is loaded by name and its static doPreload called
							// by reflection, so no compile-time link to that bundle exists; a
							// missing bundle skips quietly and reflective failures are logged at
							// FINE.
							Class pluginClass = bundle.loadClass("com.ibm.xsp.rcp.RcpPlugin");
							if (pluginClass != null) {
								Method preloader = pluginClass.getMethod("doPreload", null);
								if (preloader != null) {
									preloader.invoke(pluginClass, null);
									if (s_logger.isLoggable(Level.FINE)){
										s_logger.log(Level.FINE, "We did successfully call doPreload() of XPages' RcpPlugin.java");
									}
								}
							}
						}
					}
					catch (Exception e) {
						if (s_logger.isLoggable(Level.FINE)){
							s_logger.log(Level.FINE, "Exception in calling Xpage plug-in's doPreload()", e);
						}
					}
				}
				if (s_logger.isLoggable(Level.FINE) && timeThisJob){
					// Nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 2,500,000 ns
					// logs 2 ms.
					end = (System.nanoTime() - start) / 1000000;
					s_logger.log(Level.FINE, "NoteswcPluginUtil::The Xpage plug-in's doPreload() method invocation took: " + end + " ms");
				}
				return Status.OK_STATUS;
			}};
		// A system job is kept out of the progress views.
		job.setSystem(true);
		job.schedule();
		s_donePreloading = true;
	}
		
	/**
	 * Method getScratchPadControl
	 * @return Label
	 */
	public static Control getScratchPadControl() {
		return _scratchPadContainer;
	}

	private static void changeScratchPadParent() {
		//If we have not created one create it, else re-parent it.
		if (_scratchPadContainer == null) {
			// The first time, the label is built in a scheduled job that also sends its handle;
			// later calls move it synchronously without resending.
			createNotesEmbeddingContainer(true, true);
		} else {
			createNotesContainer();
		}
	}
	
	public static void storeTabImageitem(String key, NotesTabImageItem imgItem){
		// Replaces any item already stored under the key without disposing the old one.
		_imageItemMap.put(key, imgItem);
	}
	
	public static NotesTabImageItem getTabImageItem(String key){
		// Missing items are created and stored on demand, so this never returns null; the tab
		// count is not changed here.
		NotesTabImageItem imgItem = _imageItemMap.get(key);
		if (imgItem == null){
			imgItem = new NotesTabImageItem();
			_imageItemMap.put(key, imgItem);
		}
		return imgItem;
	}
	
	/**
	 * This is a re-implementation of the method 
	 * ImageData.scaledTo() that correctly alpha-blends each returned pixel using
	 * a weighted average.
	 * @param data - the ImageData instance on which this is to be called
	 * @param width - the desired width of the resultant ImageData
	 * @param height - the desired height of the resultant ImageData
	 * @return an ImageData which has been resized to the given width and height
	 */
	public static ImageData scaleImageData(ImageData data, int width, int height) {
		// Null input returns null; depths other than 24 and 32 go to SWT's own scaledTo.
		if(data == null) {
			return null;
		}
		if (data.depth != 24 && data.depth != 32) {
			return data.scaledTo(width, height);
		}
	    // The averaging path runs only when both dimensions shrink; equal, larger or negative
	    // sizes fall back to scaledTo.
	    if (width >= data.width || height >= data.height ||
	    		width < 0 || height < 0) {
	    	return data.scaledTo(width, height);
	    }
	    ImageData sourceData = data;  //Source ImageData instance upon which this method was 
	    							  //called.  Abbreviated here for the purposes of readability
	    ImageData scaled = new ImageData(width, height, sourceData.depth, sourceData.palette);
	    if (sourceData.alphaData != null) {
	    	// Alpha is kept as one byte per pixel, scaled alongside the colour data.
	    	scaled.alphaData = new byte[width * height];
	    }		
	    // Each destination pixel averages a block of source pixels; when the size divides evenly
	    // the block is fixed, e.g. 6 to 3 gives stepX 2 throughout, otherwise stepX is chosen per
	    // column below.
	    int stepIntegralX = sourceData.width / width;
	    int stepRemainderX = sourceData.width % width;
	    int stepX = stepRemainderX == 0 ? stepIntegralX : 0;
	    int stepIntegralY = sourceData.height/ height;
	    int stepRemainderY = sourceData.height % height;
	    int stepY = stepRemainderY == 0 ? stepIntegralY : 0;
	 
	    int parameterY = 0;		//Used for calculation of sub-pixels used in image scaling
	    int yDest = 0; 			//The y-value for the current pixel to be filled in the scaled image
	    int ySrc  = 0;			//The y-value for the current sub-pixel's position on the original 
	    						//source image.
	    while (yDest < height) {
	    	if (stepRemainderY != 0)  {
	    		if (yDest == 0)	{
	    			// Rows use the same error term as columns, with height in place of width.
	    			parameterY = sourceData.height * 2 - (stepIntegralY + (stepIntegralY + 1)) * (height);
	    		} else {
	    			parameterY = parameterY + sourceData.height * 2 - (stepY == stepIntegralY ? 2 * stepIntegralY * height :  2 * (stepIntegralY + 1) * height);
	    		}
	    		stepY = parameterY <= 0 ? stepIntegralY : stepIntegralY + 1; //determine if we should grab an additional pixel
	    	}
	 
	    	int parameterX = 0;		//Used for calculation of sub-pixels used in image scaling
	    	int xDest = 0;			//The x-value for the current pixel to be filled in the scaled image
		    int xSrc = 0;			//The x-value for the current sub-pixel's position on the original 
							        //source image.
	    	while (xDest < width) {
	    		if (stepRemainderX != 0) {
	    			if (xDest == 0)	{
		    			// An error term spreads the remainder: 10 to 4 gives integral 2, remainder
		    			// 2; column 0: 20 - 5*4 = 0 so step 2; column 1: 0 + 20 - 16 = 4 so step
		    			// 3; column 2: 4 + 20 - 24 = 0 so step 2; column 3 takes 3; 2+3+2+3 = 10
		    			// covers every source column once.
		    			parameterX = sourceData.width * 2 - (stepIntegralX + (stepIntegralX + 1)) * (width);
		    		} else {
		    			parameterX = parameterX + sourceData.width * 2 - (stepX == stepIntegralX ? 2 * stepIntegralX * width :  2 * (stepIntegralX + 1) * width);
		    		}
	    			stepX = parameterX <= 0 ? stepIntegralX : stepIntegralX + 1; //determine if we should grab an additional pixel
			    }
	    	
	    		//Initialize our cumulative variables:
	    		int channel0 = 0, channel1 = 0, channel2 = 0, channel3 = 0, alphaSum = 0, alpha = 0, index = 0;
	    		if (sourceData.alphaData == null) {
	    			for (int j = 0; j < stepY; j++) {
	    				for (int i = 0; i < stepX; i++) {
	    					switch (sourceData.depth) {
	    					case 24: {
	    						// Byte offset is row times bytesPerLine plus column times 3
	    						// (24-bit) or 4 (32-bit) bytes per pixel.
	    						index = (ySrc + j) * sourceData.bytesPerLine + (xSrc + i) * 3;
	    				    	channel0 += (sourceData.data[index] & 0xFF);
	    					    channel1 += (sourceData.data[index + 1] & 0xFF);
	    					    channel2 += (sourceData.data[index + 2] & 0xFF);
	    					    break;
	    					}
	    					case 32: {
	    						index = (ySrc + j) * sourceData.bytesPerLine + (xSrc + i) * 4;
	    				    	channel0 += (sourceData.data[index] & 0xFF);
	    					    channel1 += (sourceData.data[index + 1] & 0xFF);
	    					    channel2 += (sourceData.data[index + 2] & 0xFF);
	    					    channel3 += (sourceData.data[index + 3] & 0xFF);
	    					    break;
	    					}
	    					}
	    				}
	    			}
			    	//Compute normalized color values with respect to the number of sub-pixels
	    			switch (sourceData.depth) {
	    			case 24: {
	    				index = yDest * (scaled.bytesPerLine) + (xDest) * 3;
			    		break;
	    			}
	    			case 32: {
	    				index = yDest * (scaled.bytesPerLine) + (xDest) * 4;
			    		break;
	    			}
	    			}
	    			// Without alpha each channel is a plain average, e.g. 100 and 200 give 150.
	    			channel0 /= (stepX * stepY);
	    			if (channel0 > 255) channel0 = 255;
			    	scaled.data[index] = (byte)channel0;
	    			channel1 /= (stepX * stepY);
	    			if (channel1 > 255) channel1 = 255;
				    scaled.data[index + 1] = (byte)channel1;
	    			channel2 /= (stepX * stepY);
	    			if (channel2 > 255) channel2 = 255;
	    			scaled.data[index + 2] = (byte)channel2;
	    			if (sourceData.depth == 32) {
		    			channel3 /= (stepX * stepY);
		    			if (channel3 > 255) channel3 = 255;
		    			scaled.data[index + 3] = (byte)channel3;
	    			}
	    		} else {
		    		//iterate over all sub-pixels (the # of pixels that should be 
			    	//averaged to calculate this pixel's color)
	    			for (int j = 0; j < stepY; j++) { 
	    				for (int i = 0; i < stepX; i++) {
	    					// alphaData is indexed with width as the row length, with no row
	    					// padding.
	    					alpha = (sourceData.alphaData[(ySrc + j) * sourceData.width + (xSrc + i)] & 0xff);
	    					alphaSum += alpha;
	    					switch (sourceData.depth) {
	    					case 24: {
	    						index = (ySrc + j) * sourceData.bytesPerLine + (xSrc + i) * 3;
	    				    	// Colours are weighted by each pixel's alpha so transparent source
	    				    	// pixels contribute nothing.
	    				    	channel0 += (sourceData.data[index] & 0xFF) * alpha;
	    					    channel1 += (sourceData.data[index + 1] & 0xFF) * alpha;
	    					    channel2 += (sourceData.data[index + 2] & 0xFF) * alpha;
	    					    break;
	    					}
	    					case 32: {
	    						index = (ySrc + j) * sourceData.bytesPerLine + (xSrc + i) * 4;
	    				    	channel0 += (sourceData.data[index] & 0xFF) * alpha;
	    					    channel1 += (sourceData.data[index + 1] & 0xFF) * alpha;
	    					    channel2 += (sourceData.data[index + 2] & 0xFF) * alpha;
	    					    channel3 += (sourceData.data[index + 3] & 0xFF) * alpha;
	    					    break;
	    					}
	    					}			    			
	    				}
	    			}
	    			
	    			// The destination alpha is the plain average of the block's alpha values.
	    			alphaSum /= (stepX * stepY);
	    			if (alphaSum > 255) {
	    				alphaSum = 255;
	    			}
	    			scaled.alphaData[(yDest) * (width) + (xDest)] = (byte)alphaSum;
	    			// A fully transparent result leaves the colour bytes as allocated by new
	    			// ImageData.
	    			if (alphaSum == 0) { 		//pixels with 0 alpha wouldn't be seen, so don't waste time setting values
	    			} else {
				    	//Compute normalized color values with respect to alpha value and number of sub-pixels
		    			switch (sourceData.depth) {
		    			case 24: {
		    				index = yDest * (scaled.bytesPerLine) + xDest * 3;
				    		break;
		    			}
		    			case 32: {
		    				index = yDest * (scaled.bytesPerLine) + xDest * 4;
				    		break;
		    			}
		    			}
		    			// Dividing the weighted sum by pixel count and then by average alpha
		    			// undoes the weighting: red 200 at alpha 255 with red 0 at alpha 0 gives
		    			// 51000/2 = 25500, average alpha 127, and 25500/127 = 200.
		    			channel0 = ((channel0 / (stepX * stepY)) / (alphaSum));
		    			if (channel0 > 255) channel0 = 255;
				    	scaled.data[index] = (byte)channel0;
		    			channel1 = (channel1 / (stepX * stepY)) / (alphaSum);
		    			if (channel1 > 255) channel1 = 255;
					    scaled.data[index + 1] = (byte)channel1;
		    			channel2 = ((channel2 / (stepX * stepY)) / (alphaSum));
		    			if (channel2 > 255) channel2 = 255;
		    			scaled.data[index + 2] = (byte)channel2;
		    			if (sourceData.depth == 32) {
			    			channel3 = ((channel3 / (stepX * stepY)) / (alphaSum));
			    			if (channel3 > 255) channel3 = 255;
			    			scaled.data[index + 3] = (byte)channel3;
		    			}
			    	}
	    		}			    	
	    		xDest++;
	    		// The source column advances by the block width chosen for this column, keeping
	    		// source and destination aligned.
	    		xSrc += stepX;
	  	    } //end of x for column iterator
	    	yDest++; //finished with a row now
	    	ySrc += stepY;
	    } //end of y for row iterator
	  return scaled;
	}//end of method

	private static void addShortcutPopup(IWorkbenchWindow window) {
		if (window != null) {
			IPreferenceStore preference = NoteswcPlugin.getDefault().getPreferenceStore();
			// A blank default is replaced by true, so the popup appears unless the stored
			// preference is false.
			String showShortcutPopupDefault = preference.getDefaultString(SHOW_SHORTCUT_POPUP);
			if(showShortcutPopupDefault == null || "".equals(showShortcutPopupDefault.trim())) {
				preference.setDefault(SHOW_SHORTCUT_POPUP, true);
			}
			boolean bShow = preference.getBoolean(SHOW_SHORTCUT_POPUP);
			if (bShow) {
				Shell shell = window.getShell();
				if (shell != null) {
					// The mouse-track listener is attached later by a UI job that receives the
					// shell and the preference store.
					UIJob addMouseTrackListenerUIJob = new AddMouseTrackListenerJob("Add Mouse Track Listener UIJob", shell, preference);
					addMouseTrackListenerUIJob.schedule();
				}
			}
		}
		
	}

	/**
	 * Checks the open perspectives on each window's active page; when several windows hold the
	 * perspective, the match from the window later in the array is returned; a null id or no match
	 * returns null.
	 */
	public static IPerspectiveDescriptor findPerspectiveIfOpen(String perspectiveId) {
		IPerspectiveDescriptor perspDesc = null;
		if (perspectiveId == null){
			return perspDesc;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		for (int i =0; i < windows.length; i++){
			IWorkbenchPage page = windows[i].getActivePage();
			IPerspectiveDescriptor[] descriptors = page.getOpenPerspectives();
			for (int j =0; j < descriptors.length; j++){
				if (perspectiveId.equals(descriptors[j].getId())) { 
					perspDesc = descriptors[j];
					break;
				}						
			}
		}
		return perspDesc;
	}

	private static void disableDesignerActivities() {
		long startTime = System.currentTimeMillis();
		IWorkbenchActivitySupport as = PlatformUI.getWorkbench().getActivitySupport();
		IActivityManager am = as.getActivityManager();
		// Works on a copy; nothing changes unless one of the three trigger ids is enabled, and the
		// new set applies only through setEnabledActivityIds.
		Set enabledActSet = new HashSet(am.getEnabledActivityIds());
		if (enabledActSet.contains("activity.eclipse.search") || enabledActSet.contains("activity.ide.preferences.dde") || enabledActSet.contains("activity.eclipse.ui.ide")){
			if (enabledActSet.contains("activity.ide.preferences.dde")){
				enabledActSet.remove("activity.ide.preferences.dde");
			}
			// The hide-perspectives activity is switched on while the listed development
			// activities are switched off; removing an id that is absent leaves the set unchanged.
			if (!enabledActSet.contains("activity.hide.perspectives")){
				enabledActSet.add("activity.hide.perspectives");
			}
			enabledActSet.remove("activity.debug.ui");
			enabledActSet.remove("activity.eclipse.ui.ide");
			enabledActSet.remove("activity.eclipse.extools");
			enabledActSet.remove("org.eclipse.wst.xml");
			enabledActSet.remove("org.eclipse.wst.web");
			enabledActSet.remove("org.eclipse.wst.webservice");
			enabledActSet.remove("activity.eclipse.search");
			enabledActSet.remove("activity.eclipse.ui.editors");
			as.setEnabledActivityIds(enabledActSet);
		}
		long endTime = System.currentTimeMillis() - startTime;
		if (s_logger.isLoggable(Level.FINE)){
			s_logger.log(Level.FINE, "The DDE activity disablement took: " + endTime + " ms");
		}
	}
	
	/**
	 * The gate opens only once: "A" is stored, a later "B" is ignored, and a null clears the value
	 * and keeps the gate closed, so "C" after it is ignored too.
	 */
	public static void setFirstNotesPerspectiveOpened(String pageId)
	{
		//Only the first Notes perspective opened is recorded; a null pageId always resets it.
		if((s_needToSetFirstPersp && (_firstNotesPerspOpened == null)) || (pageId == null)){
			_firstNotesPerspOpened = pageId;
			s_needToSetFirstPersp = false;
			if (s_logger.isLoggable(Level.FINEST)){
				s_logger.log(Level.FINEST, "We have set first Notes perspective opened to: " + pageId);
			}
		}
	}
	
	//register with the offline service and report the initial network state
		private static void addOfflineListener(){
			// One helper per start; stoppingNotes clears it so the next start registers again.
			if (_helper != null) {
				return;
			}

			_helper = IOfflineServiceHelperFactory.INSTANCE
					.create(new INetworkAware() {
						// connected drops on disconnect or goOffline, and switchToOnline marks a
						// requested return online; offlineStateChanged reports online only when
						// connected and not in that switch.
						boolean connected = true;
						boolean switchToOnline = false;

						public void disconnected() {
							connected = false;
							switchToOnline = false;
							sendNetworkNotification(false);
						}

						public IOfflineServiceHelper getOfflineServiceHelper() {
							return _helper;
						}

						public void goOffline() {
							switchToOnline = false;
							connected = false;
						}

						public void goOnline() {
							switchToOnline = true;
						}

						public void offlineRequestCancelled() {
							
						}

						// Offline and online requests are always approved.
						public boolean offlineRequested() {
							return true;

						}

						public void offlineStateChanged() {
							if (connected && !switchToOnline) {
								sendNetworkNotification(true);
							}
						}

						public void onlineRequestCancelled() {

						}

						public boolean onlineRequested() {
							return true;
						}

						public void reconnected() {
							connected = true;
						}

					});

			IServiceOfflineState offlineState = _helper.getOfflineState();

			// The current state is reported at once; any state other than OFFLINE or ONLINE sends
			// nothing until a callback fires.
			if (IServiceOfflineState.OFFLINE.equals(offlineState)) {
				// initially offline
				sendNetworkNotification(false);
			} else  if (IServiceOfflineState.ONLINE.equals(offlineState)) {
				// initially online
				sendNetworkNotification(true);
			}
		}

		private static void sendNetworkNotification(boolean connected){
			// Throwable is caught so any failure of the native call, including linkage errors, is
			// only logged at FINE and never reaches the offline callbacks.
			try {
				NotesNativeCalls.setNetworkStatus(connected, NoteswcPluginUtil.class);
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.log(Level.FINE, "offlineStateChanged  - is Offline ="
							+ !connected);
				}
			} catch (Throwable t) {
				if (s_logger.isLoggable(Level.FINE)){
					s_logger.log(Level.FINE, "Error in invoking native call - setNetworkStatus", t);
				}							
			}
		}

	public static String getFirstNotesPerspectiveOpened()
	{
		return _firstNotesPerspOpened;
	}
	
	private static SWTListener  getSWTListener() {
		// Lazily creates the single instance shared by every shell's help filter.
		if (_listener != null) {
			return _listener;
		}
		_listener = new SWTListener();
		return _listener;
	}

	static class SWTListener implements Listener {
		private Shell _shell;
		public void handleEvent(Event event) {
			switch (event.type) {
				case SWT.Help: {
					Widget widget = event.widget;
					if (widget instanceof Control) { 
						Control control = (Control) widget;
						Shell widgetShell = control.getShell();
						// Help events from controls of another shell pass through; events whose
						// widget is not a Control are always cancelled.
						if ( widgetShell != _shell) {
							return;
						}
					}
					// In a display filter, setting the type to SWT.None and doit to false keeps
					// the event from reaching the widget.
					event.type = SWT.None;
					event.doit = false;
					if (s_logger.isLoggable(Level.FINE)) {
						s_logger.log(Level.FINE, " Help event is eaten up for window : " + _shell.getText());
					}
					break; 
				}
			}
		}
		public void setShell(Shell shell){
			_shell = shell;
		}
	}
}
