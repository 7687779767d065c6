/*
 * Connects the Eclipse workbench to a native client through NotesNativeCalls, and starts and stops
 * that connection with the bundle. start registers a URL handler for the notes scheme and
 * schedules NotesStartupUIJob, which negotiates an API version (checkNotesVersion) and then loads
 * the native side (initializeNotes, initializeClient). Only when that job ends OK does its
 * listener register the OSGi services, attach the IPC handlers to NotesDispatcherService, and hook
 * workbench windows and login. Static flags such as s_negotiationStatus, s_isCorrectNotesVersion
 * and s_isDllInitialized carry state between these steps and gate later calls. A second set of
 * static tables maps bookmark URLs to placeholder perspectives cloned from a template; stop undoes
 * the registrations and saves perspective data.
 */
package com.ibm.workplace.noteswc;

import com.ibm.notes.images.IImageProviderService;
import com.ibm.rcp.dombrowser.browser.XulrunnerNativePreLoad;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.os.internal.OSServiceImpl;
import com.ibm.rcp.portal.app.internal.adapter.CompositeApplicationAdapterService;
import com.ibm.rcp.portal.app.internal.adapter.CompositeApplicationAdapterServiceFactory;
import com.ibm.rcp.portal.app.ui.internal.service.CompositeApplicationUIInternalServiceFactory;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIAdapterListener;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIEvent;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIService;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIServiceFactory;
import com.ibm.rcp.security.auth.SecurePlatform;
import com.ibm.rcp.security.auth.events.ILoginContextEventListener;
import com.ibm.rcp.security.auth.events.LoginContextEvent;
import com.ibm.rcp.security.auth.service.ILoginContextService;
import com.ibm.rcp.topology.Navigation;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.rcp.topology.TopologyHandlerServiceFactory;
import com.ibm.rcp.ui.launcher.IPlaceholderProvider;
import com.ibm.rcp.ui.launcher.Placeholder;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.notes.cahandler.CaiPerspectiveHandler;
import com.ibm.workplace.notes.cahandler.OpenCAHandler;
import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.noteswc.cahandler.LifecycleHandler;
import com.ibm.workplace.noteswc.dialog.NotesDialogHandler;
import com.ibm.workplace.noteswc.doclib.NotesAttachmentHandler;
import com.ibm.workplace.noteswc.im.INotesIMAdapter;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.listeners.PlatformShutdownListener;
import com.ibm.workplace.noteswc.menus.NotesMenuHandler;
import com.ibm.workplace.noteswc.menus.NotesMenus;
import com.ibm.workplace.noteswc.preferences.FontsAndColorPreferenceInitializer;
import com.ibm.workplace.noteswc.preferences.FontsAndColorsPreferenceListener;
import com.ibm.workplace.noteswc.preferences.regional.NotesRegionalSetup;
import com.ibm.workplace.noteswc.statusbar.NotesStatusBarManager;
import com.ibm.workplace.noteswc.transaction.NotesTransactionService;
import com.ibm.workplace.noteswc.util.CaiUrl;
import com.ibm.workplace.noteswc.util.NotesErrorToStatus;
import com.ibm.workplace.noteswc.util.NotesGenericRequestHandler;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;
import com.ibm.workplace.osgi.services.transaction.ITransactionStatusService;
import com.ibm.workplace.osgi.services.ui.IEMLCommunication;
import com.ibm.workplace.osgi.services.ui.IMenuHandler;
import com.ibm.workplace.util.ResourceBundleHelper;
import com.ibm.wps.app.cai.CompositeApplicationService;
import com.ibm.wps.app.cai.CompositeApplicationServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.internal.BidiUtil;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.activities.ws.WorkbenchActivitySupport;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.themes.ITheme;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.Preferences;
import org.osgi.service.url.URLStreamHandlerService;
import org.osgi.util.tracker.ServiceTracker;

/**
 * @see org.eclipse.ui.plugin.AbstractUIPlugin
 * @see com.ibm.rcp.ui.launcher.IPlaceholderProvider
 */
public class NoteswcPlugin extends AbstractUIPlugin {
  public static final String NOTES_ONEUI_STATUSBAR_ICON = "com.ibm.notes.OneUIStatusbarIcons";
  /**
   * Theme keys whose string values are icon URLs for the home tab; each home getter below tries
   * that URL first and falls back to a bundled PNG.
   */
  private static final String NOTES_HOME_TAB_ICON = "com.ibm.notes.HomeTabIcon";

  private static final String NOTES_HOME_ICON = "com.ibm.notes.HomeIcon";

  private static final String NOTES_HOME_LARGE_ICON = "com.ibm.notes.HomeLargeIcon";

  private static final String NOTES_SEARCHVIEWICON = "com.ibm.notes.searchviewicon";

  /**
   * The two values initThemeParameter stores under MINI_VIEW_BACKGROUND_COLOR. "null" is literal
   * text, not a Java null, so it can be passed as the default to get() and compared with equals.
   */
  private static final String MINI_VIEW_BACKGROUND_COLOR_NULL = "null";

  private static final String MINI_VIEW_BACKGROUND_COLOR_GREY = "grey";

  /**
   * Keys inside the NotesPreferences/com.ibm.notes.desktopsets preference node that
   * initThemeParameter keeps in step with theme flags. The leading $ is part of the stored key.
   */
  private static final String ACTION_BAR_WITHOUT_ICONS_ENV = "$ActionBarWithoutIcons";

  private static final String ONEUI_TOOLBAR_ICONS_ENV = "$OneUIToolbarIcons";

  private static final String NO_ICONS_FOR_NAVIGATOR = "NoIconsForNavigator";

  private static final String ONE_UI_WORKSPACE = "OneUIWorkspace";

  private static final String MINI_VIEW_BACKGROUND_COLOR = "$MiniViewBackgroundColor";

  private static final String VIEW_GRAY_COLOR = "$ViewGrayColor";

  /**
   * Node name used under NOTES_PREFERENCES by getCaUiService and initThemeParameter, and also as
   * the ManagedSettingsScope node read for the additional-keystrokes setting.
   */
  private static final String DESKTOPSETS = "com.ibm.notes.desktopsets";

  private static final String NOTES_PREFERENCES = "NotesPreferences";

  /**
   * Boolean keys read from the current ITheme by initThemeParameter; in high contrast mode they
   * are not read at all.
   */
  private static final String ACTION_BAR_WITHOUT_ICONS = "com.ibm.notes.ActionBarWithoutIcons";

  private static final String GREY_ICON_FOR_SEARCH = "com.ibm.notes.GreyIconForSearch";

  private static final String NAVIGATOR_WITHOUT_ICONS = "com.ibm.notes.NavigatorWithoutIcons";

  private static final String ONEUI_TOOLBAR_ICONS = "com.ibm.notes.OneUIToolbarIcons";

  private static final String NOTES_ONEUI_WORKSPACE = "com.ibm.notes.OneUIWorkspace";
  
  // The plug-in ID
  public static String PLUGIN_ID = "com.ibm.notes.client";
  
  // The shared instance
  private static NoteswcPlugin plugin;
  // Resource bundle.
  private ResourceBundle resourceBundle;
  
  /**
   * Bundle context saved by start. It is static so the job listener, getResourceBundle and
   * getImageDescriptor can reach it, and it is null before start runs, which getResourceBundle and
   * getImageDescriptor check.
   */
  private static BundleContext _context;
  
  /**
   * Set only after initializeClient returns 0 inside initializeNotes. Once it is set,
   * initializeNotes returns true without work, the startup job goes on to initEnv, and stop ends
   * the native listener.
   */
  private static boolean s_isDllInitialized = false;
  
  /**
   * One-slot array that negotiateVersion fills with the agreed version. It is null until
   * checkNotesVersion creates it, so getPreferredVersion must not be called before then.
   */
  private static int[] s_preferredVersion;
  /**
   * Version range sent to the native side as integers through getVersionNumber: "1.0.0" becomes
   * 100 and "1.9.7" becomes 100 + 90 + 7 = 197.
   */
  private static final String MIN_API_VERSION = "1.0.0";
  private static final String MAX_API_VERSION = "1.9.7";
  
  /**
   * Set by checkNotesVersion and read by initializeClient for the shell's control handle and the
   * install path, so negotiation must happen before any client init.
   */
  private static NotesBootstrap s_bootStrap;
  
  /**
   * True only after negotiation returns 0. Any init failure other than a user cancel sets it back
   * to false.
   */
  private static boolean s_isCorrectNotesVersion = false;
  
  /**
   * Starts at 1000, meaning not negotiated. checkNotesVersion negotiates only while it is still
   * 1000, so a stored result, success or failure, is final. If the native call throws, the value
   * stays 1000 and a later call tries again.
   */
  private static int s_negotiationStatus = 1000;
  
  /**
   * Set when the native init returns 1122, so the startup job returns CANCEL_STATUS instead of an
   * error; the job listener then skips the SEVERE log.
   */
  private static boolean s_isCancelled = false;

  /**
   * Set once addBidiExtention has contributed the bidi preference page; both the login listener
   * and addBidiExtention check it, so the page is added at most once.
   */
  private static boolean addedBidiPref = false;

  /**
   * Written by ifEnableBidi on Windows and read by addBidiExtention to place the page at top level
   * or under the International category, so ifEnableBidi must run first.
   */
  private static boolean isBidiWindowsOS = false;

  /**
   * Perspective that createLazyLoadPerspective clones for each placeholder tab.
   */
  private static final String TEMPLATE_PERSPECTIVE = "com.ibm.workplace.noteswc.openingapplicationperspective.template";

  /**
   * File in the rcp.data directory that ShutdownCleanupThread deletes as the JVM exits.
   */
  private static final String NOTES2_PID_FILE_NAME = ".notes2.pid";
	
  /**
   * Negotiates the version with the stubs and initializes Notes in the UI thread.
   */
  private static class NotesStartupUIJob extends UIJob {
    
    public NotesStartupUIJob(String jobName) {
      super(jobName);
    }

    /**
     * Runs on the display thread, which initializeClient needs: it returns -1 when
     * Display.getCurrent() is null. It negotiates the version, maps a failed negotiation to an
     * error status, then initializes the native client and calls initEnv. The status it returns
     * decides what the done listener added in start does. Any Throwable becomes an ERROR status
     * with code 4 and the Throwable's message, or a generic text when the message is null.
     */
    public IStatus runInUIThread(IProgressMonitor progress) {
      // Stays CANCEL_STATUS when no bootstrap is available, so that case ends quietly, because the
      // job listener logs only failures that are not a cancel.
      IStatus status = Status.CANCEL_STATUS;
      
      try {
        NotesBootstrap bootstrap = NotesBootstrap.getNotesBootstrap();
        if (bootstrap == null) {
          return status;
        }
        
        // Negotiates only on the first call; later calls reuse the stored s_negotiationStatus.
        checkNotesVersion();
        
        if (!isCorrectNotesVersion()) {
          String error_message = NotesWcLogger.getResourceString("err.NotesBasicInitFailed"); //$NON-NLS-1$
          int error_code = -1;

          // Maps the negotiation status to an error code and message. For example, status 1010
          // gives code 1010 with the process-running message; any status other than 1000, 1001 and
          // 1010 keeps code -1 and the generic init-failed message.
          switch (getNegotiationStatus()) {
            case 1000:
              error_code = 1000;
              break;
            case 1001:
              error_code = 1001;
              error_message = NotesWcLogger.getResourceString("err.joberr.BadNotesVersion"); //$NON-NLS-1$
              break;
            case 1010:
              error_code = 1010;
              error_message = NotesWcLogger.getResourceString("err.notes.process.running");
              break;
          }

          status = new Status(IStatus.ERROR, NoteswcPlugin.class.toString(),
            error_code, error_message, null);

          return status;
        }

        // initializeNotes returns true both after a fresh successful init and when the DLL was
        // already initialized, and in both cases s_isDllInitialized is true here, so initEnv runs.
        if (initializeNotes()) {
          if (s_isDllInitialized) {
            // initEnv receives NotesMenus.class. Zero means success; any other code is turned into
            // a status by NotesErrorToStatus.
            int error = NotesNativeCalls.initEnv(NotesMenus.class);

            if(error == 0) {
              status = Status.OK_STATUS;
              return status;
            }
            status = NotesErrorToStatus.getStatus(error, NoteswcPlugin.class);
          }

          return status;
        }
        else {
          // A user cancel ends as CANCEL_STATUS; every other init failure, including the
          // refused-user case, becomes an ERROR with code 104.
          if (s_isCancelled) {
            status = Status.CANCEL_STATUS;
          } else {
            status = new Status(IStatus.ERROR, NoteswcPlugin.class.toString(), 104,
                NotesWcLogger.getResourceString("err.joberr.NotesInitialization"), null); //$NON-NLS-1$
          }
          return status;
        }
      }
      catch (Throwable t) {
        String statusMsg = t.getMessage();
        status = new Status(IStatus.ERROR, NoteswcPlugin.class.toString(),
          4, statusMsg != null ? statusMsg : NotesWcLogger.getResourceString("err.joberr.UnknownThrowableCaught"), t); //$NON-NLS-1$
        return status;
      }
    }
  }

  /**
   * The constructor.
   */
  public NoteswcPlugin() {
    super();
    // Saves the instance for getDefault. The static getResourceString helpers dereference it, so
    // they work only once the framework has built the plug-in.
    plugin = this;
  }

  /**
   * Sets up static state and schedules work, but does not initialize the native client itself. The
   * startup UI job does that, and its done listener performs every step that needs a live native
   * connection. Besides this, start launches an optional library preload thread and a periodic
   * memory servicing job.
   */
  public void start(BundleContext context) throws Exception {
    super.start(context);

    // Logging performance metrics for the Notes client
    String pLog = System.getProperty(LOG_PERFORMANCE, LOG_PERFORMANCE_DEFAULT);
    // Boolean.valueOf is true only for the text "true" in any case, so the logPerformance system
    // property must be exactly that to turn on isLogPerformance.
    bLogPerformance = Boolean.valueOf(pLog).booleanValue();

    _context = context;
    // createLazyLoadPerspective uses this generator to build perspective ids, so bookmarks cannot
    // become placeholder tabs before start has run.
    _randomGenerator = new Random();

    // register notes protocol handler
    Hashtable properties = new Hashtable(1);
    // One URLStreamHandlerService is registered for both the lowercase and the capitalised scheme
    // name, so URLs in either form resolve through NotesURLHandler.
    properties.put("url.handler.protocol", new String[] { "notes", "Notes" });
    String serviceClass = URLStreamHandlerService.class.getName();
    context.registerService(serviceClass, new NotesURLHandler(), properties);

    // the defaults come from the system and theme fonts, read on the display's thread once this plug-in has started (early startup starts it on another)
    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> FontsAndColorPreferenceInitializer.initialize());
    // The job is only built here; the listener is attached before schedule is called, so the done
    // event cannot be missed.
    UIJob uiJob = new NotesStartupUIJob(NotesWcLogger.getResourceString("str.NotesInitJobName")); //$NON-NLS-1$
    // preload XULRunner library for Notes plugin
    boolean needPreloadXul = false;
    try {         
        // Reads PreloadXulrunner from this plug-in's node in the default scope. A missing key
        // gives true, but any Throwable from the lookup leaves needPreloadXul false.
        Preferences ret = Platform.getPreferencesService().getRootNode()
        .node("default").node(PLUGIN_ID);
        needPreloadXul = ret.getBoolean("PreloadXulrunner", true);
    } catch (Throwable e1) {        
    }
      
    if(needPreloadXul){
        // The preload runs on its own thread, so start does not wait for the native library to
        // load.
        Thread t_xul = new Thread("XulrunnerPreload") {
            public void run() {                          
               XulrunnerNativePreLoad.load();
            }
        };
        t_xul.start();
    }
    
    uiJob.addJobChangeListener(new IJobChangeListener () {
      public void aboutToRun(IJobChangeEvent jobEvent) {}

      public void awake(IJobChangeEvent jobEvent) {}

      // Called when the startup job ends. Only an OK result registers the four OSGi services,
      // starts NotesListener, attaches the IPC listeners, and hooks windows and login. Whatever
      // the result, the status is stored for get_initJobStatus, the loading message stops, and the
      // theme and font listeners are created.
      public void done(IJobChangeEvent jobEvent) {
        IStatus jobStatus = jobEvent.getResult();
        if (jobStatus.isOK()) {
          // Register DispatcherService
          _context.registerService(IDispatcherService.class.getName(), NotesDispatcherService.getInstance(), null);
          // Register MenuHandlerService
          _context.registerService(IMenuHandler.class.getName(), NotesMenuHandler.getInstance(), null);
          _context.registerService(ITransactionStatusService.class.getName(), NotesTransactionService.getInstance(), null);
          _context.registerService(IEMLCommunication.class.getName(), NotesEMLCommunication.getInstance(), null);
          // start listener
          listener = new NotesListener("NotesListener");
          listener.start();
          // Runs off the UI thread so the polling loop does not block the job listener. It first
          // posts the annotation preference and enables indexing, then polls Workbench.isStarting
          // every 200 ms. Only after startup finishes does it write the theme settings and call
          // showStagedContexts and showStagedCAs.
          Thread t = new Thread("InitAnnotationPreferences")
          {
            public void run() {
              initAnnotationPreference();
              initSearchIndexer();
              if (s_logger.isLoggable(Level.FINE)) 
                s_logger.log(Level.FINE, "Before waiting for the workbench's isStarting check");
              // An interrupted sleep is logged and polling goes on, so only the end of workbench
              // startup ends the wait.
              while (((Workbench)PlatformUI.getWorkbench()).isStarting()) {
                try {
                  Thread.sleep(200);
                } catch (InterruptedException e) {
                  if (s_logger.isLoggable(Level.FINE)) 
                    s_logger.log(Level.FINE, "Exception in sleep of isStarting() check in NoteswcPlugin", e);
                }
              }
              if (s_logger.isLoggable(Level.FINE)) 
                s_logger.log(Level.FINE, "After waiting for the workbench's isStarting check");
              initThemeParameter();
              NotesListener.showStagedContexts();
              // Show the staged composite applications.
              OpenCAHandler.showStagedCAs();
            }
          } ;
          t.start();
          // Dispatcher listeners are keyed by message type numbers. The same
          // NotesTransactionService instance handles both 21 and 28, and addIpcListeners adds the
          // remaining handlers.
          NotesDispatcherService.getInstance().addListener(20, NotesDialogHandler.getInstance());          
          NotesDispatcherService.getInstance().addListener(21, NotesTransactionService.getInstance());          
          NotesDispatcherService.getInstance().addListener(28, NotesTransactionService.getInstance());

          NotesDispatcherService.getInstance().addListener(150, NotesGenericRequestHandler.getInstance());
          addIpcListeners();
          // Login Context
          ILoginContextService loginService = SecurePlatform.getLoginContext();
          // On each login, attaches the text-direction preference listener and, if no bidi page
          // has been added yet and ifEnableBidi is true, adds the bidi preference page. Errors are
          // logged at SEVERE and never stop the login; logout does nothing.
          _loginListener = new ILoginContextEventListener() {

              public void handleLogin(LoginContextEvent event) {
                try {
                  // attach listener for text direction and orientation preference
                  NoteswcPluginUtil.attachTextDirectionPreferenceListener();
                                    
                  // Add BiDi extension after bidi preference are initilizaed.
                  if (!addedBidiPref && ifEnableBidi()) {
                    addBidiExtention();
                  }
                } catch (Exception e) {
                    if (s_logger.isLoggable(Level.SEVERE))
                      s_logger.log(Level.SEVERE, "Add BiDi extension error.");
                }
                
              }

            public void handleLogout(LoginContextEvent event) {

            }            
          };
          loginService.addListener(_loginListener);                    
          if (s_logger.isLoggable(Level.INFO)) 
            s_logger.log(Level.INFO, NotesWcLogger.getResourceString("info.NotesBasicInitSuccess")); //$NON-NLS-1$

          IWorkbench workbench = PlatformUI.getWorkbench();
          // Tracks every workbench window. A newly opened window of one of the two known
          // personalities gets its own native client instance through initializeClient. Closing a
          // window that is not the last main window sends a close request for its client type.
          workbench.addWindowListener(new IWindowListener() {

            public void windowActivated(IWorkbenchWindow window) {
              NoteswcPluginUtil.windowActivated(window);
            }
            public void windowDeactivated(IWorkbenchWindow window) {}
            public void windowClosed(IWorkbenchWindow window) {
              NoteswcPluginUtil.windowClosed(window);
              
              Shell shell = window.getShell();
              if (shell != null) {
                // clientType is set on the shell by initializeNotes or initializeClient, so only
                // windows the native side was started for reach the close logic.
                String clientType = (String) shell.getData("clientType");
                if(clientType != null) {
                  // Nothing is sent when this is the last main window, that is when the count is
                  // 1. Otherwise the type is derived again from the personality id, and an unknown
                  // personality returns without sending a request.
                  boolean isLastWindow = NoteswcPluginUtil.getNotesMainWindowCount() == 1;  
                  if(!isLastWindow) {
                    clientType = null;              
                    String personalityId = (String) shell.getData("com.ibm.rcp.platform.PersonalityId");
                    if ("com.ibm.rcp.platform.personality".equals(personalityId)) {
                      clientType = "NOTES";
                    }
                    else if ("com.ibm.designer.domino.personality".equals(personalityId)) {
                      clientType = "DESIGNER";
                    }
                    
                    if (clientType == null) return;
                    
                    // Unregister PerspectiveListener for Notes client
                    if("NOTES".equals(clientType)) {
                      // Only NOTES windows carry the perspective listener, so only they remove it;
                      // the flag is cleared with it.
                      window.removePerspectiveListener(perspectiveListener);
                      perspectiveListenerAdded = false;
                    }
                    
                    // Passing the clientType to the this shutdown request as the broadcaster of this
                    // message can be different from the clientType it may get this message.
                    PlatformShutdownListener.getInstance().sendShutdownRequest("close",clientType);
                  }
                }
              }
              else {
                s_logger.log(Level.FINE,
                "NoteswcPlugin windowListener::windowClosed - shell is null");
              }
            }
            
            // On macOS, hides the preferences and exit items of the file menu and the about item
            // of the help menu. Each lookup that finds nothing is skipped, so a menu bar without
            // these entries is left as it is.
            public void windowOpened(IWorkbenchWindow window) {
              NoteswcPluginUtil.windowOpened(window);
              
              if (Platform.getOS().equalsIgnoreCase(Platform.OS_MACOSX))
              {
            	 // Casts to the internal WorkbenchWindow to reach its menu manager.
            	 IMenuManager menubar = ((WorkbenchWindow)window).getMenuManager();
				 IMenuManager fileMenu = (IMenuManager)menubar.find("file");
				 IContributionItem item = null;
				 if(fileMenu != null)
				 {
					item = fileMenu.find("preferences");
					if (item != null)
						item.setVisible(false);
		            item = fileMenu.find("com.ibm.rcp.ui.filemenu.exit");
		            if(item != null)
		            	item.setVisible(false);
				 }
            	 
           		 IMenuManager helpMenu = (IMenuManager)menubar.find("help");
           		 if(helpMenu != null)
           		 {
           			item = helpMenu.find("about");
           			if (item != null)
           				item.setVisible(false);
           		 }
              }
              Shell shell = window.getShell();

              String clientType = (String)shell.getData("clientType");
              
              // A shell that already has a clientType was set up by initializeNotes, so returning
              // here keeps that first main window from being initialized a second time.
              if (clientType != null) return;
              
              byte[] nativeArgs = null;
              // DESIGNER windows pass " /design" as native arguments and set ALLOW_DISABLE_TOOLBAR
              // to false; a window with any other personality returns without initializing.
              String personalityId = (String) shell.getData("com.ibm.rcp.platform.PersonalityId");
              if ("com.ibm.rcp.platform.personality".equals(personalityId)) {
                clientType = "NOTES";                
              }
              else if ("com.ibm.designer.domino.personality".equals(personalityId)) {
                clientType = "DESIGNER";
                // DisableMainToolBar support
                shell.setData("ALLOW_DISABLE_TOOLBAR", Boolean.FALSE);
                nativeArgs = " /design".getBytes();
                
              }
              else return;
                          
              // Returns -1 without a native call if this event does not arrive on a display
              // thread; a non-zero code skips the perspective and scheme setup below.
              int retCode = initializeClient(window, clientType, nativeArgs);                  
              if (retCode == 0) {
                if (clientType.equals("NOTES")) {                
                  if(!perspectiveListenerAdded) {                    
                    perspectiveListenerAdded = true;
                  }
                  // Register perspectiveListener for every notes client, because
                  // we need to keep track of the opened/closed perspectives for each workspace.
                  window.addPerspectiveListener(perspectiveListener);
                  // Also enables the activity.notes activity, but only while exactly one workbench
                  // window exists.
                  setNotesSchemeActive();
                }
              }
            }
          });
          
          NotesAttachmentHandler.setSODCInstalled();
          PlatformShutdownListener.getInstance().addListener();
          
          // Ids of obsolete workspace perspectives
          _obsoletePerspIds = new ArrayList(2);
          _obsoletePerspIds.add("6_3KE527R20OGG702ELBAT9T10K6");
          _obsoletePerspIds.add("6_3KE527R20OGG702ELBAT9T1091");
          setNotesSchemeActive();
        }
        else {
          // A cancel is silent; any other non-OK result is logged at SEVERE with its message.
          if (jobEvent.getResult() != Status.CANCEL_STATUS) {
            if(s_logger.isLoggable(Level.SEVERE)) 
              s_logger.log(Level.SEVERE, jobStatus.getMessage());
          }
        }
        // Stored whatever the result, so get_initJobStatus can tell a finished start from one
        // still running, which reads as null.
        set_initJobStatus(jobStatus);
        NotesStatusBarManager.stopLoadingMessage();
        // Created for every result; stop disposes them only if they exist.
        theme = new ThemePreferenceChangeListener();
        fontsAndColors = new FontsAndColorsPreferenceListener();
      }      
      public void running(IJobChangeEvent jobEvent) {}      
      public void scheduled(IJobChangeEvent jobEvent) {}      
      public void sleeping(IJobChangeEvent jobEvent) {}
    });
    uiJob.schedule();
    
	// Start a memory servicing job to perform memory improvements not specific to Notes
    _memoryServicingJob = new Job("MemoryServicing") 
    { 
      // The OS working set is trimmed once only, after the first run that is not cancelled.
      private boolean firstRun = true;
      // Reflective handle to the VM method named by COM_IBM_OTI_VM_VM and
      // REMOVE_STRING_DUPLICATES, looked up on the first run and reused afterwards.
      private Method dump;
      
      // Each run invokes the static VM method by reflection. If the class is absent or any other
      // failure occurs, the job cancels itself; cancelling a running job marks pm cancelled, so it
      // returns CANCEL_STATUS and never reschedules. Otherwise it reschedules itself 3600000 ms,
      // one hour, later.
      protected IStatus run(IProgressMonitor pm)
      {
        try {
          if (dump == null) {
            Class clazz = Class.forName(COM_IBM_OTI_VM_VM);
            dump = clazz.getMethod(REMOVE_STRING_DUPLICATES, null);
          }
          // The target is null because the invoked method is static.
          dump.invoke(null, (Object[]) null);
        } 
        catch (ClassNotFoundException e) {
          if (s_logger.isLoggable(Level.FINEST)) {
            s_logger.logp(Level.FINEST, getClass().getName(), "run", "Method "
              + COM_IBM_OTI_VM_VM + "." + REMOVE_STRING_DUPLICATES + "() not present in current JVM");
          }
          cancel();
        } 
        catch (Exception e) {
          s_logger.logp(Level.WARNING, getClass().getName(), "run", 
            MEMORYSERVICING_JOB_NAME, e);
          cancel();
        }
        
        if (!pm.isCanceled()) {
          if (firstRun) {
            firstRun = false;
            OSServiceImpl.getOSServiceImpl().minimizeWorkingSet();
      	  } 
          schedule(3600000L);
          return Status.OK_STATUS;
        } 
        
        return Status.CANCEL_STATUS;
      }                 
    };
    // A system job, so it stays out of user progress views. Its first run comes 1800000 ms, thirty
    // minutes, after start.
    _memoryServicingJob.setSystem(true);
    _memoryServicingJob.schedule(1800000L);
  }
  
  /**
   * Makes HANNOVER_NOTES_SCHEME the active key binding scheme by saving preferences with it and
   * the current bindings. This is skipped when the scheme is already active or there is no binding
   * service. Then, when exactly one workbench window is open, adds activity.notes to the enabled
   * activity ids if it exists and is disabled.
   */
  private void setNotesSchemeActive() {
    Object obj = PlatformUI.getWorkbench().getService(IBindingService.class);
    if (obj != null) {
      IBindingService bindingService = (IBindingService) obj;
      if(!HANNOVER_NOTES_SCHEME.equals(bindingService.getActiveScheme().getId())) {
        try {
          bindingService.savePreferences(
              bindingService.getScheme(HANNOVER_NOTES_SCHEME), 
              bindingService.getBindings());
        } catch (IOException io) {
          s_logger.log(Level.SEVERE, "Not able to set Notes as the active scheme ", io);
        }
      }
    }
    
	// Enable the Notes activity when there is a single workbench window.
	long start = System.nanoTime();
    int windowCount = PlatformUI.getWorkbench().getWorkbenchWindowCount();
    if(windowCount == 1) {
      IWorkbenchActivitySupport activitySupport = PlatformUI.getWorkbench().getActivitySupport();
      IActivityManager activityManager = activitySupport.getActivityManager();
      String activityId = "activity.notes";
      IActivity activity = activityManager.getActivity(activityId);
      if (activity != null && !activity.isEnabled()) {
        //set of activity ids that are to be enabled
        Set enabledIds = new HashSet(activityManager.getEnabledActivityIds());
        enabledIds.add(activityId);
        if (activitySupport instanceof WorkbenchActivitySupport) {
          ((WorkbenchActivitySupport)activitySupport).setEnabledActivityIds(enabledIds);
        }
        else {
          activitySupport.setEnabledActivityIds(enabledIds);
        }
      }
      activityId = null;  
    }
    // Integer division turns nanoseconds into whole milliseconds, so 2500000 ns is logged as 2 ms.
    long end = (System.nanoTime() - start)/1000000;
    if (s_logger.isLoggable(Level.FINE)) {
      s_logger.log(Level.FINE, "The activity checking code in setNotesSchemeActive() took: " + end + " ms");                        
    }
  }
  
  public static CompositeApplicationAdapterService getCaiAdapterService()
  {
  	return CompositeApplicationAdapterServiceFactory.getServiceInstance();
  }
  
  public static CompositeApplicationService getCompositeApplicationService()
  {
    return CompositeApplicationServiceFactory.getServiceInstance();
  }

  public boolean isLogPerformance() {
    return bLogPerformance;
  }

  /**
   * Opens the tracker on first use and keeps it open until stop closes it. getService returns null
   * while no SwitcherService is registered, and _context must be set, so this is not usable before
   * start.
   */
  public SwitcherService getSwitcherService() {
    if (_serviceTracker == null) {
      _serviceTracker = new ServiceTracker(_context, SwitcherService.class.getName(), null);
      _serviceTracker.open();
    }
    return (SwitcherService) _serviceTracker.getService();
  }

  /**
   * Same lazy tracker pattern as getSwitcherService, closed in stop.
   */
  public IImageProviderService getImageProviderService() {
    if (_imageServiceTracker == null) {
      _imageServiceTracker = new ServiceTracker(_context, IImageProviderService.class.getName(), null);
      _imageServiceTracker.open();
    }
    return (IImageProviderService) _imageServiceTracker.getService();
  }

  /** The core's other messages, each to its handler by the event types its handleEvent reads. */
  static void addIpcListeners() {
    NotesDispatcherService d = NotesDispatcherService.getInstance();
    d.addListener(25, new NotesVersionHandler());
    d.addListener(29, NotesShutdownHandler.getInstance());
    d.addListener(301, new com.ibm.workplace.notes.system.SystemTimeChangeHandler());
    d.addListener(146, new com.ibm.workplace.notes.sync.SyncHandler());
    d.addListener(800, new com.ibm.workplace.noteswc.shortcutsethandler.MailShortcutIpcListener());
    d.addListener(16, new com.ibm.workplace.noteswc.search.SearchBarHandler());
    d.addListener(26, new com.ibm.workplace.noteswc.im.NotesChatHandler());
    d.addListener(19, new OpenCAHandler());
    d.addListener(11, new com.ibm.workplace.notes.pb.RegistrationHandler());
    d.addListener(12, new com.ibm.workplace.notes.pb.PublishingHandler());
    d.addListener(15, new com.ibm.workplace.noteswc.browser.NotesEmailBrowserHandler());
    d.addListener(14, new com.ibm.workplace.noteswc.contextmenus.NotesContextMenuHandler());
    d.addListener(22, new com.ibm.workplace.noteswc.menus.NotesGlobalMenuHandler());
    d.addListener(568, new com.ibm.workplace.noteswc.selection.NotesSelectionFinishedHandler());
    // One NotesDocSelectionHandler instance is registered for two message types, so both types
    // share its state.
    com.ibm.workplace.notes.ipc.listener.IpcListener selection = new com.ibm.workplace.noteswc.selection.NotesDocSelectionHandler();
    d.addListener(13, selection);
    d.addListener(123, selection);
    d.addListener(90, new com.ibm.workplace.notes.dbhandler.internal.NotesDbHandler());
    d.addListener(30, new com.ibm.workplace.notes.cahandler.NSFCacheDeleteHandler());
    d.addListener(93, new HTMLEditorOpenHandler());
    d.addListener(91, new com.ibm.workplace.noteswc.listeners.NotesScriptIpcHandler());
  }

  public TopologyHandler getTopologyHandler() {
    return TopologyHandlerServiceFactory.getService();
  }

  /**
   * Synchronized so the listener and lifecycle setup run once even with concurrent callers. The
   * first call adds s_caUiListener and, unless ENABLE_CA_LIFECYCLE_CACHE is "0", turns the
   * lifecycle cache on and adds LifecycleHandler. releaseCompositeApplicationUIServiceResources
   * clears the flags, so the next call sets everything up again.
   */
  public synchronized CompositeApplicationUIService getCaUiService() {
    CompositeApplicationUIService service = CompositeApplicationUIServiceFactory.getService();
    if (!_caUiListenerAdded) {
      service.addListener(s_caUiListener);
      _caUiListenerAdded = true;
    }
    if (!_caUiSetupCompleted) {
      
      IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
      Preferences NotesPrefsRootNode = rootNode.node(NOTES_PREFERENCES);
      Preferences desktopNode = NotesPrefsRootNode.node(DESKTOPSETS);
      String value = desktopNode.get("ENABLE_CA_LIFECYCLE_CACHE", "1");
      // Any value other than the exact text "0", including a missing key whose default is "1",
      // enables the cache.
      if (!"0".equals(value)) {
        setLifecycleCacheenabled(true);
        // Enable lifecycle cache
        service.addListener(LifecycleHandler.getInstance());
        _caUiServiceLifecycleListenerAdded = true;
        
      }
      _caUiSetupCompleted = true;
    }
    return service;
  }

  public com.ibm.rcp.portal.app.ui.internal.service.CompositeApplicationUIService getCaUiInternalService() {
    return CompositeApplicationUIInternalServiceFactory.getService();
  }
  /**
   * Initialize Notes environment
   * <br>
   * It should be called by Designer
   */
  public static synchronized boolean initializeDesigner() {
    return true;
  }
  /**
   * Initialize Notes environment
   * <br>
   * It should be called by Notes
   */
  public static synchronized boolean initializeNotes() {
    boolean bRet = false;

    if(!s_isDllInitialized && isCorrectNotesVersion()) {
      boolean secEnabled = SecurePlatform.isEnabled();
      java.lang.String configname = SecurePlatform.getConfigurationName();
      if(secEnabled && (configname.equalsIgnoreCase("notes") || configname.equalsIgnoreCase("designer"))) 
      {
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        IWorkbenchWindow window = null;
        if (windows == null) {
          if (s_logger.isLoggable(Level.SEVERE)) {
            writeToLog(Level.SEVERE, "err.get.window.handle");
          }
          return bRet;
        }
        boolean bDesigner = false;
        String clientType = null;
        // Stops at the first window of either known personality, so when both are open, whichever
        // comes first in the array wins.
        for (int i = 0; i < windows.length; i++) {                
          // find first notes primary window...
          if ("com.ibm.rcp.platform.personality".equals(windows[i].getShell().getData("com.ibm.rcp.platform.PersonalityId"))) {
            window = windows[i];
            clientType = "NOTES";
            break;
          }
          else if ("com.ibm.designer.domino.personality".equals(windows[i].getShell().getData("com.ibm.rcp.platform.PersonalityId"))) {
            window = windows[i];
            bDesigner = true;
            clientType = "DESIGNER";
            break;
          }
        }

        if (window != null) {                
          Shell shell = window.getShell();
          if (shell == null) return bRet;
          shell.setData("clientType", clientType);
          // IM support is on exactly when the realtime login bundle is installed; the flag is
          // passed to the native init call.
          isIMEnabled = Platform.getBundle("com.ibm.collaboration.realtime.login") != null;
          if(s_logger.isLoggable(Level.FINEST)) 
            s_logger.finest("The thread executing init() is: " + Thread.currentThread().getName() + " and WorkbenchWindow is: " + window + " and its personality is: " + shell.getData("com.ibm.rcp.platform.PersonalityId"));                    
        
          byte[] nativeArgs = null;
          // set the nativeArgs to "/design" if -usedesigner option is passed in
          String sArgs = "";
          // Scans each argument. -usedesigner sets s_forDesigner. An argument containing NPARMS
          // past its first character replaces sArgs with the text after its first "=". After an
          // argument containing NPARAMS, later arguments are appended until one containing
          // RPARAMS. For example, "-NPARAMS", "/a", "=b", "c", "-RPARAMS" gives " /a \"=b\" c":
          // text starting with "=" is quoted, and the marker arguments themselves are not
          // appended.
          String [] saCommandLineArgs = Platform.getCommandLineArgs(); 
          if(saCommandLineArgs.length > 0) {                      
            boolean bNPARAMS = false;
            for (int i=0; i<saCommandLineArgs.length; i++) {
              if (saCommandLineArgs[i].equalsIgnoreCase("-usedesigner")){
                s_forDesigner = true;
              } else {
                if(saCommandLineArgs[i].toUpperCase().indexOf("NPARMS") > 0){
                  // NPARMS must be in the format: -data NPARMS=[/design]
                  sArgs = saCommandLineArgs[i].substring(saCommandLineArgs[i].indexOf("=")+1, saCommandLineArgs[i].length());
                  if(s_logger.isLoggable(Level.FINEST))
                    s_logger.finest("The command line args being appended are: " + sArgs);
                }
                if(saCommandLineArgs[i].toUpperCase().indexOf("RPARAMS") > 0)
                  bNPARAMS = false;
                if (bNPARAMS ) {
                  if (saCommandLineArgs[i].charAt(0) =='/' || saCommandLineArgs[i].charAt(0) =='-')
                    sArgs = sArgs + " " + saCommandLineArgs[i];
                  else  if (saCommandLineArgs[i].charAt(0) =='=')
                    sArgs = sArgs + " \"" + saCommandLineArgs[i] + "\"";
                  else
                    sArgs = sArgs + " " + saCommandLineArgs[i];
                }
                if(saCommandLineArgs[i].toUpperCase().indexOf("NPARAMS") > 0)
                  bNPARAMS = true;
              }
            }
            
            // Designer mode, from either the flag or a DESIGNER window, puts " /design" before the
            // other arguments. nativeArgs stays null when the command line is empty.
            if (s_forDesigner || bDesigner){
              sArgs = " /design" + sArgs;
            }
            nativeArgs = sArgs.getBytes();             
          }         

          // Return codes: 0 means success, 493 a refused user, 1122 a user cancel; anything else
          // is a failure that clears the version flag and runs the abnormal-shutdown path.
          int returnCode = initializeClient(window, clientType, nativeArgs);                    
          if (returnCode == 0) {
            // Marks the DLL initialized first, so later callers skip re-initialization. The
            // display and its high-contrast state are saved for NotesListener and the theme
            // getters.
            s_isDllInitialized = true;
            IWorkbench workbench = PlatformUI.getWorkbench();
            NotesListener.setDisplay(workbench.getDisplay());
            s_isHighContrast = workbench.getDisplay().getHighContrast();
                                                
            notifyNotesAdapters();
            // Only the first successful init creates _restoredPerspectives and adds the
            // perspective listener here; isRestoredPerspective returns false until then.
            if(!perspectiveListenerAdded) {
              perspectiveListenerAdded = true;
              // Till now, we're intialzing _restoredPerspectives for Notes client only.
              // If we add _restoredPerspectives initialization for designer client later on,
              // for every call to initialize Notes w/o waiting for the previous call to finish,
              // we may end up creating two lists whereas only one is used ultimately.
              _restoredPerspectives = new ArrayList<String>();
              window.addPerspectiveListener(perspectiveListener);
            }
            if(s_logger.isLoggable(Level.FINEST))
            {
              s_logger.finest("The Noteswc Plug-in supports MAX_API_VERSION: " + MAX_API_VERSION +
              " and MIN_API_VERSION: " + MIN_API_VERSION);
              s_logger.finest("The preferred version for Plug-ins and DLL communication is: " +
                s_preferredVersion[0]);
            }

            // On GTK, each top-level menu reports being shown or hidden to the native side as 1 or
            // 0 through setNotesMenuStatus.
            if(SWT.getPlatform().equals("gtk")) {
                      Menu WCTTopMenuBar =  window.getShell().getMenuBar();
                      
                      MenuItem WCTTopMenuItems[] = WCTTopMenuBar.getItems();
                      
                      for(int i=0; i < WCTTopMenuItems.length; i++) {
                         Menu tmpmenu = WCTTopMenuItems[i].getMenu();
                         if(tmpmenu != null) {
                           MenuAdapter adapter = new MenuAdapter(){
                             public void menuShown(MenuEvent me) {
                               NotesNativeCalls.setNotesMenuStatus(1);
                             };
                             public void menuHidden(MenuEvent me){
                               NotesNativeCalls.setNotesMenuStatus(0);
                             };
                           };
                           tmpmenu.addMenuListener(adapter); 
                         }
                      }
            }
            // Tell the status manager we are loading the home page content
            NoteswcPluginUtil.startingNotes(window);
            NotesStatusBarManager.setupListeners();
            NotesStatusBarManager.startLoadingMessage();
            // perspectives from previous session
            Thread t = new Thread () {
              public void run() {
                NoteswcPluginUtil.restorePerspectiveData(_prevSessionTabs);
                // Get home preference
                long start = System.currentTimeMillis();
                java.lang.String homePref  = (String) _prevSessionTabs.remove("homepref");
                // Write it back to an eclipse preference
                if (homePref != null && !homePref.equals("")) {
                  LauncherItemProvider.updateHomePreference(homePref);
                }
                long end = System.currentTimeMillis() - start;
                if(s_logger.isLoggable(Level.FINE)) 
                  s_logger.log(Level.FINE, "The new code to restore off home preference took: " + end + " ms");
  
                if(s_logger.isLoggable(Level.FINE)) 
                  s_logger.log(Level.FINE, "The restored tabs from previous session are: " + _prevSessionTabs);
                // Load Regional preferences
                NotesRegionalSetup.doRegionalSetup();
                if(s_logger.isLoggable(Level.FINE)) 
                  s_logger.log(Level.FINE, "Regional settings from Notes loaded successfully");
              }
            };
            t.start();
            // Client initialized successfully
            bRet = true;
          } else if(returnCode == 493) {
              // Notes Client refused to start for the specified user
              String errorRootUser = getResourceString("str.err.notes.linux.root");
              // bRet stays false here and s_isCancelled is not set, so the startup job reports
              // this as an error with code 104 after the message is shown.
              s_isCorrectNotesVersion = false;
              if(s_logger.isLoggable(Level.SEVERE)) 
                s_logger.log(Level.SEVERE, errorRootUser);
              NoteswcPluginUtil.showErrorMessage(null, errorRootUser);
          } else if(returnCode == 1122) {
            // the user cancelled the Notes launch
            s_isCancelled = true;
            bRet = false;
          } else {
            // Client initialization failure
            s_isCorrectNotesVersion = false;
            if(s_logger.isLoggable(Level.SEVERE)) 
              writeToLog(Level.SEVERE, "err.failed.dll.initialization");
            NoteswcPluginUtil.handleAbnormalShutdown();   
          }
        }
        else {
          // Workbench window handle failure
          if(s_logger.isLoggable(Level.SEVERE)) 
            writeToLog(Level.SEVERE, "err.get.window.handle");           
        }
      }
      else {
        if (s_logger.isLoggable(Level.SEVERE)) 
          writeToLog(Level.SEVERE, "err.LoginConfigurationNameError");
      }
    }
    else
      bRet = true;
    
    return bRet;
  }

  /**
   * Starts a native client instance for one window. It returns -1 without a native call when the
   * window is null or the caller is not on a display thread. Otherwise it tags the shell with
   * clientType and passes the shell's control handle, the install path, the versions 197 and 100,
   * a new one-slot array, the IM flag and the arguments to NotesNativeCalls.init. s_bootStrap must
   * already have been set by checkNotesVersion.
   */
  private static int initializeClient(IWorkbenchWindow window, String clientType, byte[] nativeArgs) {        
    int returnCode = -1;
    if( window == null || Display.getCurrent() == null) return returnCode;
    Shell shell = window.getShell();
    shell.setData("clientType", clientType);     
        
    long start = System.currentTimeMillis();
    returnCode = NotesNativeCalls.init(s_bootStrap.getControlHandle(shell), 
        s_bootStrap.getNotesPath(), getVersionNumber(MAX_API_VERSION), 
        getVersionNumber(MIN_API_VERSION), 
        new int[1], null, isIMEnabled, nativeArgs, NoteswcPlugin.class);                

    long end = System.currentTimeMillis() - start;
    if(PerformanceDataLogger.getInstance().isEnabled()) {                  
      PerformanceDataLogger.getInstance().log("START: init() native call for Designer at: " + start + " milliseconds");                                                                                       
      PerformanceDataLogger.getInstance().log("END: init() native call for Designer took : " + end + " milliseconds");                      
      PerformanceDataLogger.getInstance().logSeparator();                    
    }
    
    if(returnCode != 0) {
      if(s_logger.isLoggable(Level.FINE)) 
        s_logger.log(Level.FINE, "The Notes initialization for clientType: " 
            + clientType + " has returned error code: " + returnCode);  
    }
    
    return returnCode;
  }
  
  /**
   * Logs msgIDorString as a message key. The record carries the logger's resource bundle, so a
   * formatter that localizes records prints the text for that key; an empty parameter array is
   * attached.
   */
  private static void writeToLog(Level logLevel, String msgIDorString) {
    LogRecord lr = new LogRecord(logLevel, msgIDorString);
    lr.setLoggerName(s_logger.getName());
    lr.setResourceBundle(s_logger.getResourceBundle());
    lr.setResourceBundleName(s_logger.getResourceBundleName());
    lr.setParameters(new Object[0]);
    s_logger.log(lr);
  }
  
  /**
   * Turns "major.minor.service" into major*100 + minor*10 + service; for example "1.9.7" gives 100
   * + 90 + 7 = 197. The loop body runs only when exactly three tokens remain, so it runs at most
   * once, and a string without exactly three dot-separated parts yields 0. A non-numeric part
   * throws NumberFormatException.
   */
  private static int getVersionNumber(String versionString) {
    StringTokenizer st = new StringTokenizer(versionString, ".");
    int majorVersion = 0, minorVersion = 0, serviceLevel = 0;
    while (st.hasMoreTokens() && st.countTokens() == 3) {
      majorVersion = Integer.parseInt(st.nextToken());
      minorVersion = Integer.parseInt(st.nextToken());
      serviceLevel = Integer.parseInt(st.nextToken());
    }
    
    int versionNum = (majorVersion * 100) + (minorVersion * 10) + serviceLevel;
    return versionNum;
  }
  
  public static int getPreferredVersion() {
    // Reads the single slot that the native negotiation filled; valid only after checkNotesVersion
    // has created the array.
    return s_preferredVersion[0];
  }
  
  /**
   * This method negotiates the version with the stubs and sets the instance member
   * negotiationStatus
   */
  public static void checkNotesVersion() {
    try {
      int retCode = 0;
      
      if (getNegotiationStatus() != 1000) {
        return;
      }
      
      s_bootStrap = NotesBootstrap.getNotesBootstrap();
      // A fresh one-slot array for negotiateVersion to write the agreed version into.
      s_preferredVersion = new int[1];
      
      long start = System.currentTimeMillis();
      retCode = NotesNativeCalls.negotiateVersion(
        s_bootStrap.getNotesPath(), 
        getVersionNumber(MAX_API_VERSION),
        getVersionNumber(MIN_API_VERSION),
          s_preferredVersion, NoteswcPlugin.class);

      long end = System.currentTimeMillis() - start;
      if(PerformanceDataLogger.getInstance().isEnabled()) {
        PerformanceDataLogger.getInstance().log("START: negotiateVersion native call at: " + start + " milliseconds");                                                                      
        PerformanceDataLogger.getInstance().log("END: negotiateVersion native call took : " + end + " milliseconds");                       
        PerformanceDataLogger.getInstance().logSeparator();                    
      }
      
      // Stores the raw return code, so getNegotiationStatus reports 0 on success and codes such as
      // 1001 or 1010 on failure.
      s_negotiationStatus = retCode;
      if (retCode == 0) {
        // the version negotiation succeeded
        s_isCorrectNotesVersion = true;
      } else {
        // Log a message with the error code and return.
        if (s_logger.isLoggable(Level.SEVERE)) {
          s_logger.config(NotesWcLogger.getResourceString("err.NotesBasicInitFailed") + ": " + retCode); //$NON-NLS-1$
        }
      }
    }
    catch (UnsatisfiedLinkError uex) {
      //Log a message with the missing library exception
      if(s_logger.isLoggable(Level.SEVERE)) 
        s_logger.severe(NotesWcLogger.getResourceString("err.MissingLibrary") + uex.getMessage()); //$NON-NLS-1$
    } catch (Throwable t) {
      //Log a message with the exception
      if(s_logger.isLoggable(Level.FINEST)) 
        s_logger.finest("An error occured in making native call to negotiateVersion: " + t.getMessage());
    }
  }
  
  /**
   * This method returns a flag of the negotiation status
   * 
   * @return boolean
   */
  public static boolean isCorrectNotesVersion() {
    return s_isCorrectNotesVersion;
  }
  
  /**   
   * This method returns the negotiation status if isCorrectNotesVersion
   * returns false.
   * 1000 => not negotiated yet
   * 1001 => negotiation failed
   * 1010 => a Notes process is running
   * @return int
   */
  public static int getNegotiationStatus() {
    return s_negotiationStatus;
  }
  
  //Need to notify the NotesAdapter implementations that Notes has been succesfully locaded
  protected static void notifyNotesAdapters() {                                
      INotesInitAdapter notesAdapter = null;
      IExtensionPoint extPoint= Platform.getExtensionRegistry().getExtensionPoint("com.ibm.notes.client", "notesInitAdapter");
      if(extPoint == null) return;

      IExtension [] extensions = extPoint.getExtensions();
      for(int i=0;i< extensions.length;i++)
      {
          IExtension ext = extensions[i]; 
          IConfigurationElement[] config = ext.getConfigurationElements();
          for (int j = 0; j < config.length; j++) {
            try
            {
              notesAdapter = (INotesInitAdapter) config[j].createExecutableExtension("class");              
              notesAdapter.notesInitialized();
            } catch (CoreException e) {
              if(s_logger.isLoggable(Level.FINE))
                writeToLog(Level.FINE, "err.notify.notes.initialization");               
            }
          }
      }
  }
  
  /**
   * Returns the shared instance.
   */
  public static NoteswcPlugin getDefault() {
    return plugin;
  }

  /**
   * Returns the string from the plugin's resource bundle,
   * or 'key' if not found.
   */
  public static String getResourceString(String key) {
    // Returns the key itself when there is no bundle or the key is missing, so a lookup never
    // yields null for a non-null key. The plug-in instance must already exist.
    ResourceBundle bundle = NoteswcPlugin.getDefault().getResourceBundle();
    try {
      return (bundle != null) ? bundle.getString(key) : key;
    } catch (MissingResourceException e) {
      return key;
    }
  }

  /**
   * Formats the text with one parameter through ResourceBundleHelper. A null result or any
   * exception, including a missing default instance, yields the key.
   */
  public static String getResourceString(String key, String parameter) {
    try {
      ResourceBundleHelper helper = new ResourceBundleHelper(
          NoteswcPlugin.getDefault().getResourceBundle());
      String value = helper.getString(key, parameter);
      return (value == null) ? key : value;
    } catch (Exception e) {
      return key;
    }
  }
  
  /**
   * Returns the plugin's resource bundle,
   */
  public ResourceBundle getResourceBundle() {
    // Loads and caches the bundle's localized resource bundle on the first call. It returns null
    // before start sets _context, and a null from the platform is not cached, so the next call
    // tries again.
    if (resourceBundle == null && _context != null) {
       Bundle bundle = _context.getBundle();
       if (bundle != null) {
           resourceBundle = Platform.getResourceBundle(bundle);
       }
    }
    return resourceBundle;
  }  
  
  /**
   * Decides whether the bidi preference page is wanted: always on Linux, never on systems other
   * than Linux and Windows. On Windows it uses SWT's internal OS class by reflection and returns
   * false on Windows CE or when reflection fails. It then enumerates installed language groups
   * with BidiUtil's EnumSystemLanguageGroupsProc as callback, returning false on failure. Finally
   * it records isBidiWindowsOS and returns BidiUtil.isBidiPlatform.
   */
  private static boolean ifEnableBidi(){
	   
	    if (Platform.getOS().equalsIgnoreCase(Platform.OS_LINUX)){
        	return true;
        }
        else if (!Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32)) {
        	return false;
        } 
        else {
        	Class OSClass = null;
	    	
	    	try {
	    		OSClass = Class.forName("org.eclipse.swt.internal.win32.OS");
	    		Field fld = OSClass.getField("IsWinCE");
	    		Boolean isWinCE = (Boolean)fld.get(OSClass);
	    		if (isWinCE.booleanValue()) {
	    			return false;
	    		}
	    	} catch (Exception e) {
	    	   return false;
	    	}
        	
        	Callback callback = null;
        	
        	//If a system does not support Complex Script, do not enable Arabic and Hebrew
    		try {
    			callback = new Callback(Class.forName("org.eclipse.swt.internal.BidiUtil"), "EnumSystemLanguageGroupsProc", 5);
    			
    			// The callback takes five arguments. An address of 0 means no callback slot was
    			// free, and SWT.ERROR_NO_MORE_CALLBACKS is raised.
    			int lpEnumSystemLanguageGroupsProc = (int) callback.getAddress();
    			if (lpEnumSystemLanguageGroupsProc == 0) {
    				SWT.error(SWT.ERROR_NO_MORE_CALLBACKS);
    			}
    		
    			Class[] partypes = new Class[3];
    			partypes[0] = Integer.TYPE;
    			partypes[1] = Integer.TYPE;
    			partypes[2] = Integer.TYPE;
    			Method mtd = OSClass.getMethod("EnumSystemLanguageGroups", partypes);
    			Object[] paramlist = new Object[3];
    			paramlist[0] = new Integer(lpEnumSystemLanguageGroupsProc);
    			paramlist[1] = (Integer)OSClass.getField("LGRPID_INSTALLED").get(OSClass);
    			paramlist[2] = new Integer(0);
    			mtd.invoke(OSClass, paramlist);
    		
    			// The callback is disposed after use on both the normal path and the exception
    			// path.
    			callback.dispose();
    		
    		} 
    		catch (Exception e) {
    			if (callback != null) callback.dispose();
    			return false;
    		} 
    			
    	
        	
            try {
                Method mtd = OSClass.getMethod("GetSystemDefaultUILanguage", null);
                
                Object retObj = mtd.invoke(OSClass, null);
                
                Short UILangIDObj = (Short)retObj;
                short UILangID = UILangIDObj.shortValue();
                
                // Either of two fixed language ids sets isBidiWindowsOS; any other id, or a
                // reflection failure, clears it.
                if (UILangID == 0x0401 || UILangID == 0x040d) {
                	isBidiWindowsOS = true;
                }
                else {
                	isBidiWindowsOS = false;
                }                
    		} 
    		catch (Exception e) {
    			
    			isBidiWindowsOS = false;
                
    		} 
            
    		return BidiUtil.isBidiPlatform();
        }
    }
    
    /**
     * Adds a preferencePages extension from an XML string to the registry at run time. It uses the
     * contributor of this plug-in's notesInitAdapter extension point, and the plug-in's resource
     * bundle for the %preference.regional.bidi label. When isBidiWindowsOS is set the page is
     * top-level; otherwise it sits under the International category.
     */
    private static void addBidiExtention() throws Exception {
    	if (addedBidiPref)
    		return;
    	String extStr = null;
    	if (isBidiWindowsOS) {
            extStr = "<plugin>"
                    + "<extension point=\"org.eclipse.ui.preferencePages\">"
                    + "<page class=\"com.ibm.workplace.noteswc.preferences.user.InternationalBidi\" id=\"com.ibm.workplace.noteswc.preferences.user.InterationalBidi\" name=\"%preference.regional.bidi\"/>"
                    + "</extension>" 
                    + "</plugin>";
        }
        else {
            extStr = "<plugin>"
                    + "<extension point=\"org.eclipse.ui.preferencePages\">"
                    + "<page class=\"com.ibm.workplace.noteswc.preferences.user.InternationalBidi\" id=\"com.ibm.workplace.noteswc.preferences.user.InterationalBidi\" name=\"%preference.regional.bidi\" category=\"com.ibm.workplace.noteswc.preferences.user.International\"/>"
                    + "</extension>" 
                    + "</plugin>";                
        }

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // The registry must be the ExtensionRegistry implementation; its temporary user token is
        // the key addContribution requires for a non-persistent contribution.
        Object key = ((ExtensionRegistry) registry).getTemporaryUserToken();
              
        ByteArrayInputStream is =  new ByteArrayInputStream(extStr.getBytes()); 
        try{        
        registry.addContribution(is, registry.getExtensionPoint(PLUGIN_ID, "notesInitAdapter")
                        .getContributor(), false, null, NoteswcPlugin.getDefault()
                        .getResourceBundle(), key);
        // Set only when addContribution does not throw; a failure is printed and a later login
        // tries again.
        addedBidiPref = true;
        }catch(Exception e){
        	e.printStackTrace();
        	
        }
    }
    /**
     * Public method to restart the Notes client on causing fatal error.
     */
    public static void reStartNotes() {
      NotesNativeCalls.reLaunchNotes(NoteswcPlugin.class);
    }
    
    /**
     * Looks for "icons/" + name first in the image registry and then inside the bundle through
     * FileLocator. A missing file, or a call before start, gives the missing-image descriptor, so
     * the result is never null. The found descriptor is not stored in the registry, so every miss
     * repeats the bundle lookup.
     */
    public ImageDescriptor getImageDescriptor(
        String name)
    {
        String  iconDir = "icons/"; //$NON-NLS-1$
        ImageDescriptor img = null;
        img = getDefault().
            getImageRegistry().getDescriptor(iconDir + name);
        if (img == null)
        {
                IPath  path = Path.fromPortableString(iconDir + name);
                URL    url = null;
                if (NoteswcPlugin._context != null)
                {
                        Bundle bundle = NoteswcPlugin._context.getBundle();
                        url = FileLocator.find(bundle, path, null);
                   if (url != null)
                   {
                        img = ImageDescriptor.createFromURL(url);
                   }
                }
                        
                if (img == null)
                {
                    img = ImageDescriptor.getMissingImageDescriptor();
                }
        }
        
        return(img);
    }

    /**
     * Maps bookmark urls to the ids of their placeholder perspectives.
     */
    public static final Hashtable _lazyLoadPerspectiveTable = new Hashtable();

    /**
     * Reverse of _lazyLoadPerspectiveTable, from perspective id to URL key;
     * createLazyLoadPerspective and PlaceholderDisposeListener keep the two in step.
     */
    public static final Hashtable _lazyLoadUrlTable = new Hashtable();
    /**
     * Maps perspective id to tab Image. These images are disposed when replaced in
     * setBookmarkImageDescriptor or when their placeholder is disposed.
     */
    public static final Hashtable _lazyLoadImageTable = new Hashtable();

    /**
     * The tabs read from the perspective data written after the previous
     * user session ended.
     */
    public static final Properties _prevSessionTabs = new Properties();

    /**
     * List containing perspective Ids of perspectives that are restored and in
     * a non-placeholder state.
     */
    public static List _restoredPerspectives;

    /**
     * Page ids that s_caUiListener skips when a page open is requested.
     */
    public static List _caPerspIds = new ArrayList(5);

    /**
     * Synchronized, paired with the setter, so a status written by the job listener on one thread
     * is seen on others; it is null until the startup job has finished.
     */
    public static synchronized IStatus get_initJobStatus() {
        return _initJobStatus;
    }

    public static synchronized void set_initJobStatus(IStatus jobStatus) {
        _initJobStatus = jobStatus;
    }

    private static IStatus _initJobStatus = null;

    private ServiceTracker _serviceTracker;

    private ServiceTracker _imageServiceTracker;

    public BundleContext getContext() {
        return _context;
    }
	
    /**
     * Each flag records one piece of setup done in getCaUiService, so
     * releaseCompositeApplicationUIServiceResources undoes only what was actually done.
     */
    private boolean _caUiListenerAdded;

    private boolean _caUiSetupCompleted;
    
	private boolean _caUiServiceLifecycleListenerAdded;

    /**
     * Before a composite application page opens, prepares its perspective through a new
     * CaiPerspectiveHandler, unless the page id is in _caPerspIds; other event types are ignored.
     */
    private static CompositeApplicationUIAdapterListener s_caUiListener = 
        new CompositeApplicationUIAdapterListener() {

        public void event(CompositeApplicationUIEvent caEvent) {
            if ("PageOpenRequested".equals(caEvent.getType())) {
                if (!_caPerspIds.contains(caEvent.getPageId())) {
                    new CaiPerspectiveHandler().handlePrePerspectiveOpen(caEvent);
                }
            }
        }
    };
    
	/**
	 * Shared by initializeNotes and the window listener; in initializeNotes it makes the first
	 * successful init the only one that creates _restoredPerspectives.
	 */
	private static boolean perspectiveListenerAdded = false;

    /**
     * A single listener instance, added to the first main window by initializeNotes and to each
     * later NOTES window by the window listener.
     */
    private static PerspectiveAdapter perspectiveListener = new NoteswcPerspectiveListener();

    /**
     * checks whether a perspective was restored but not active at the start of
     * the session.
     */
    public static boolean isRestoredPerspective(String perspId) {
        // False before the first successful init creates the list.
        if (_restoredPerspectives != null) {
            return (_restoredPerspectives.contains(perspId));
        }
        return false;
    }

    /**
     * Creates a placeholder tab for a bookmark without loading its content. URLs starting with
     * notes: are used lowercased, other schemes keep their original case, and blank URLs are
     * ignored. An existing placeholder for the URL, or a restored tab still open in the active
     * page, stops creation. Otherwise a perspective is cloned from the template under label,
     * recorded in the three lazy-load tables, and given with its image to the provider. Any
     * Throwable is swallowed and logged at FINEST.
     */
    public static void createLazyLoadPerspective(String url, String label, 
        ImageDescriptor imageDesc, IPlaceholderProvider provider) {
        
        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE,
                "createLazyLoadPerspective() called for bookmark: " + label + " having url: " + url);
        }

        String originalUrl = url;
        // modifyUrl returns null for null or blank input and a lowercased copy otherwise; the
        // lowercased form is kept only for notes: URLs.
        url = modifyUrl(url);

        if (url == null) {
            return;
        }
      
        if (!url.startsWith("notes:")) {
            url = originalUrl;
        }

        try {
            String lazyPerspectiveId = getLazyLoadPerspective(url, false);

            IWorkbench workbench = PlatformUI.getWorkbench();
            IPerspectiveRegistry perspectiveRegistry = workbench.getPerspectiveRegistry();  
            if (lazyPerspectiveId == null) {
              // A tab restored from the previous session counts only if its perspective is still
              // open in the active page. A restored entry with no open perspective is dropped from
              // _prevSessionTabs so that a new placeholder is made; with no active window, the
              // restored id is kept.
              lazyPerspectiveId = getRestoredPerspective(url);
              
              if (lazyPerspectiveId != null) {
                IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
                
                if (window != null) {
                  IPerspectiveDescriptor[] descriptors = window.getActivePage().getOpenPerspectives();
                  IPerspectiveDescriptor openPersp = null;
                  
                  for (int i = 0; i < descriptors.length; i++) {
                    if (lazyPerspectiveId.equalsIgnoreCase(descriptors[i].getId())) {
                      openPersp = descriptors[i];
                      break;
                    }
                  }
                  if (openPersp == null) {
                    _prevSessionTabs.remove(lazyPerspectiveId);
                    lazyPerspectiveId = null;
                  }
                }
              }              
            }
            
            if (lazyPerspectiveId == null) {
              IPerspectiveDescriptor templatepersp = perspectiveRegistry.findPerspectiveWithId(TEMPLATE_PERSPECTIVE);
              // The id is the current time in milliseconds followed by a random int, so time 1234
              // and random -42 give "1234-42"; the random part makes a clash within one
              // millisecond unlikely.
              String perspectiveId = String.valueOf(System.currentTimeMillis()) + _randomGenerator.nextInt();

              IPerspectiveDescriptor cloneDesc = perspectiveRegistry.clonePerspective(perspectiveId, label, templatepersp);

              if (cloneDesc != null) {
                _lazyLoadPerspectiveTable.put(url, cloneDesc.getId());
                _lazyLoadUrlTable.put(cloneDesc.getId(), url);
                // An image already stored for the id is reused; imageDesc is used only when none
                // is stored, and a null image is not stored.
                Image image = (Image) _lazyLoadImageTable.get(cloneDesc.getId());
                if (image == null) {
                  image = imageDesc.createImage();
                  if (image != null) {
                      _lazyLoadImageTable.put(cloneDesc.getId(), image);
                  }
                }
	              Placeholder placeHolder = provider.createPlaceHolder(cloneDesc.getId(), image);
	              // add this to place holder
	              if(s_logger.isLoggable(Level.FINE)) 
	                s_logger.log(Level.FINE, "created lazyLoadPerspective: " + cloneDesc.getId() + " for bookmark: " + label + " having url: " + url);
	
	              // The dispose listener clears the three table entries and disposes the image
	              // when the placeholder goes away; without a placeholder, the entries stay.
	              if (placeHolder != null) {
	                PlaceholderDisposeListener disposeListener = new PlaceholderDisposeListener(cloneDesc.getId(), url);
	                placeHolder.addDisposeListener(disposeListener);
	              }
              }

            }
            else {
              if (s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE,
                  "Did not create the lazy perspective for bookmark: " + label + " having url: " + url + 
                  " as one already exists: " + lazyPerspectiveId);
              }
            }
        }
        catch (Throwable t) {
          if (s_logger.isLoggable(Level.FINEST)) {
            s_logger.log(Level.FINEST, "Got an unhandled exception in createLazyLoadPerspective ", t);
          }      
        }
    }

    private static String modifyUrl(String url) {
        if (url == null || url.trim().equals("")) {
            if(s_logger.isLoggable(Level.FINE)) 
              s_logger.log(Level.FINE,
                "The bookmark url passed for placeholder tab creation is invalid" + url);
            return null;
        }
        
        // Locale.ENGLISH keeps the lowercasing independent of the default locale, so for example a
        // Turkish locale does not change how "I" is lowered.
        url = url.toLowerCase(Locale.ENGLISH);
        return url;
    }

    /**
     * Replaces the tab icon of a placeholder created for url. The change is queued with asyncExec
     * only when called off the display thread; a call on the display thread is just logged. The
     * new image is created and set on the switcher only when an image is already stored; the old
     * one is then disposed and replaced in the table.
     */
    public static void setBookmarkImageDescriptor(String url, final ImageDescriptor newImageDesc) {
        String originalUrl = url;
        String lowerCaseUrl = modifyUrl(url);

        if (lowerCaseUrl == null) {
            return;
        }

        // The key is built in the same form as in createLazyLoadPerspective, so the table lookup
        // finds entries created there.
        final String newUrl;
        if (!lowerCaseUrl.startsWith("notes:")) {
          newUrl = originalUrl;
        }
        else {
          newUrl = lowerCaseUrl;
        }

        if (Display.getCurrent() == null) {
          Display.getDefault().asyncExec(new Runnable() {
            
              public void run() {
                String perspId = (String) _lazyLoadPerspectiveTable.get(newUrl);

                if (perspId != null) {
                    if (s_logger.isLoggable(Level.FINE)) {
                        s_logger.log(Level.FINE, "Setting new icon for placeholder tab :" + perspId + " created for url: " + newUrl);
                    }
                    Image image1 = (Image) _lazyLoadImageTable.get(perspId);
                    if (image1 != null) {
                      Image image2 = newImageDesc.createImage();
                      IPerspectiveDescriptor perspDesc = PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspId);
                      NoteswcPlugin.getDefault().getSwitcherService().setIcon(NoteswcPluginUtil.getPrimaryWindow(), perspDesc, image2);
                      image1.dispose();
                      _lazyLoadImageTable.put(perspId, image2);
                    }
                } 
              }
          });
        }
        else {
          if (s_logger.isLoggable(Level.FINE)) s_logger.log(Level.FINE, "The setBookmarkImage() callback came on main thread's context!");
        }        
    }

    /**
     * Finds the placeholder perspective id for a URL; null when the table is empty, url is null or
     * nothing matches. The two fixed ClientBookmark URLs return only their direct lookup. Other
     * URLs try the lowercased key, then the original key, and then scan every key comparing mapped
     * URLs.
     */
    public static String getLazyLoadPerspective(String url, boolean isDefaultFrame) {
        if (_lazyLoadPerspectiveTable.isEmpty() || url == null) {
            return null;
        }
        
        String originalUrl = url;
        url = url.toLowerCase(Locale.ENGLISH);
        String perspectiveId = null;
        String key = null;
        // equalsIgnoreCase compares the lowercased url with the mixed-case literals, so any case
        // of these two URLs matches; the lookup then uses the lowercased form.
        if (url.equalsIgnoreCase("notes:///ClientBookmark?OpenReplication") 
            || url.equalsIgnoreCase("notes:///ClientBookmark?OpenWorkspace")) {
            key = url;
            perspectiveId = (String) _lazyLoadPerspectiveTable.get(key);
            return perspectiveId;
        }
        if (perspectiveId == null) {
            perspectiveId = (String) _lazyLoadPerspectiveTable.get(url);
        }
        if (perspectiveId == null) {
            perspectiveId = (String) _lazyLoadPerspectiveTable.get(originalUrl);
        }

        // If no direct key matches, each key is compared by its mapped URL, with the openframeset
        // form kept only when both URLs contain it. For CAI URLs, a matching page id returns the
        // perspective id stored for that key.
        if (perspectiveId == null) {
            String mapUrl = null;
            boolean containsFrameset = false;
            CaiUrl caiUrl = null;
            if (url.startsWith("cai:")) {
              caiUrl = new CaiUrl(originalUrl);
              // For a CAI URL, the notes URL inside it becomes the comparison form; if it has
              // none, the lowercased CAI URL itself is compared.
              mapUrl = caiUrl.getNotesUrl();
              if (mapUrl != null) {
                containsFrameset = (url.indexOf("openframeset") != -1);
              }
              else {
                mapUrl = url;
              }
            }
            else {
              containsFrameset = (url.indexOf("openframeset") != -1);
              mapUrl = NotesURLHandler.getMappingUrl(url, containsFrameset);
            }
            Iterator i = _lazyLoadPerspectiveTable.keySet().iterator();

            while (i.hasNext()) {
              String url2 = (String) i.next();

              boolean containsFrameset2 = false;
              // A key keeps its openframeset form only when the searched URL has one too, because
              // containsFrameset2 otherwise stays false.
              if (containsFrameset) {
                containsFrameset2 = (url2.indexOf("openframeset") != -1);
              }
              String urlKey = NotesURLHandler.getMappingUrl(url2, containsFrameset2);

              CaiUrl caiUrl2 = null;
              // Keys that are CAI URLs first match on page id and return at once; otherwise their
              // embedded notes URL is compared like any other key.
              if (urlKey.startsWith("cai:")) {
                caiUrl2 = new CaiUrl(urlKey);
                if (caiUrl != null && caiUrl.getPageIdUrl() != null && caiUrl.getPageIdUrl().equalsIgnoreCase(caiUrl2.getPageIdUrl())) {
                  return (String) _lazyLoadPerspectiveTable.get(url2);
                }
                urlKey = caiUrl2.getNotesUrl();
              }

              // Matches when the mapped forms are equal ignoring case, or when the lowercased url
              // equals the key; the first match in Hashtable iteration order wins.
              if (mapUrl.equalsIgnoreCase(urlKey) || url.equalsIgnoreCase(url2)) {
                perspectiveId = (String) _lazyLoadPerspectiveTable.get(url2);
                key = url2;
                break;
              }
            }
        }

        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE, "returning perspectiveId: " + perspectiveId + " for url: " + url);
        }
        return perspectiveId;
    }

    /**
     * Removes only the URL-to-id entry; the image and reverse-URL entries stay until the
     * placeholder's dispose listener runs. An exact lowercased key is removed directly. Otherwise
     * keys are scanned with the mapped-URL rule of getLazyLoadPerspective, but mapped forms are
     * compared with equals, and only the first match is removed. Every URL is lowercased here, not
     * just notes: ones.
     */
    public static void removeLazyPerspectiveEntry(String url) {
        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE,
                "Entered removeLazyPerspectiveEntry for removing url: " + url + 
                " from lazyLoadPerspectiveTable: " + _lazyLoadPerspectiveTable);
        }

        if (url == null || url.trim().equals("")) {
          if (s_logger.isLoggable(Level.FINE)) s_logger.log(Level.FINE,
              "Returning from removeLazyPerspectiveEntry as the url is invalid: " + url);
          return;
        }

        url = url.toLowerCase(Locale.ENGLISH);
        String key = null;
        if (!_lazyLoadPerspectiveTable.containsKey(url)) {
          boolean containsFrameset = (url.indexOf("openframeset") != -1);
          Iterator i = _lazyLoadPerspectiveTable.keySet().iterator();

            String mapUrl = NotesURLHandler.getMappingUrl(url, containsFrameset);
            while (i.hasNext()) {
              String url2 = (String) i.next();

              boolean containsFrameset2 = false;
              if (containsFrameset) {
                containsFrameset2 = (url2.indexOf("openframeset") != -1);
              }
              String urlKey = NotesURLHandler.getMappingUrl(url2, containsFrameset2);

              if (mapUrl.equals(urlKey) || url.equalsIgnoreCase(url2)) {
                key = url2;
                // The break right after removing through the table means the iterator is never
                // used again after the change.
                _lazyLoadPerspectiveTable.remove(key);
                break;
              }
            }
        }
        else {
          _lazyLoadPerspectiveTable.remove(url);
        }

        if (s_logger.isLoggable(Level.FINE)) {
            s_logger.log(Level.FINE,
                "Exiting removeLazyPerspectiveEntry() for url: " + url + 
                " and now the lazyLoadPerspectiveTable is: " + _lazyLoadPerspectiveTable);
        }
    }

    /**
     * Searches the previous session's tabs for the perspective id whose stored URL matches url,
     * returning null when none does or the table is empty. A key matches on equal raw URLs
     * ignoring case, equal mapped URLs, CAI URLs with equal page id and replica id, or equal
     * embedded notes URLs.
     */
    public static String getRestoredPerspective(String url) {
        if (url == null) {
            return null;
        }
        Enumeration enum1 = _prevSessionTabs.keys();
        if (enum1.hasMoreElements()) {
            // append ? instead of &, otherwise perspectiveID won't match in database since eclipse will change & to &amp
            String frameSet = "?openframeset";
            String mapUrl = NotesURLHandler.getMappingUrl(url, (url.indexOf(frameSet) != -1));
            boolean isCaiUrl = mapUrl.startsWith("cai:");
            CaiUrl mapCaiUrl = null;
            if (isCaiUrl) {
              mapCaiUrl = new CaiUrl(mapUrl);
              mapUrl = mapCaiUrl.getNotesUrl();
            }
            while (enum1.hasMoreElements()) {
                String key = (String) enum1.nextElement();
                String value = _prevSessionTabs.getProperty(key);

                String caiUrl2 = null;
                if (value.indexOf("^") != -1) {
                  StringTokenizer st = new StringTokenizer(value, "^");
                  value = st.nextToken();

                  Boolean isEnabledNavigation;
                  if (st.hasMoreTokens()) {
                    isEnabledNavigation = Boolean.valueOf(st.nextToken());
                  }
                  if (st.hasMoreTokens()) {
                    caiUrl2 = st.nextToken();
                  }
                  st = null;
                }
                
                if (value.equalsIgnoreCase(url)) {
                  return key;
                }
                
                String mapUrl2 = NotesURLHandler.getMappingUrl(value, (value.indexOf(frameSet) != -1));
                // If either side has no mapped form the entry is skipped, so such a URL can match
                // only on the raw comparison above.
                if (mapUrl == null || mapUrl2 == null) {
                  continue;
                }

                if (mapUrl.equalsIgnoreCase(mapUrl2)) {
                  return key;
                }

                CaiUrl mapCaiUrl2 = null;
                // A stored CAI URL takes the place of the mapped form for the checks that follow.
                if (caiUrl2 != null) {
                  mapUrl2 = caiUrl2;
                }
                if (mapUrl2.startsWith("cai:")) {
                  mapCaiUrl2 = new CaiUrl(mapUrl2);
                  if (mapCaiUrl != null && mapCaiUrl.getPageIdUrl() != null && mapCaiUrl.getReplicaId() != null
                      && mapCaiUrl.getPageIdUrl().equalsIgnoreCase(mapCaiUrl2.getPageIdUrl())
                        && mapCaiUrl.getReplicaId().equalsIgnoreCase(mapCaiUrl2.getReplicaId())) {
                    return key;
                  }
                  mapUrl2 = mapCaiUrl2.getNotesUrl();
                }
                
                if (mapUrl.equalsIgnoreCase(mapUrl2)) {
                  return key;
                }
            }
            return null;
        }
        else {
            return null;
        }
    }

    /**
     * True when the topology handler has a navigation entry for the id; false also when no
     * topology handler is available.
     */
    public static boolean isCAIPerspective(String perspId) {
        TopologyHandler handler = getDefault().getTopologyHandler();
        if (handler != null) {
            Navigation tpNav1 = getDefault().getTopologyHandler().getNavigation(
                perspId);
            if (tpNav1 != null) {
                return true;
            }
        }
        return false;
    }
    private static Random _randomGenerator;

    static List _obsoletePerspIds;
    static final Logger s_logger = NotesWcLogger.get();
    
    private static class PlaceholderDisposeListener implements DisposeListener {

        String perspectiveId = null;

        String notesUrl = null;

        public PlaceholderDisposeListener(String perspectiveId, String notesUrl) {
            this.perspectiveId = perspectiveId;
            this.notesUrl = notesUrl;
        }

        /**
         * Clears this placeholder's entries in all three tables and disposes its image unless it
         * is already disposed, so tab images do not outlive their tabs. notesUrl is the same
         * string that was used as the table key when the entry was added.
         */
        public void widgetDisposed(DisposeEvent event) {
            if (s_logger.isLoggable(Level.FINE)) {
                s_logger.log(Level.FINE, "DisposeListener is called for placeholder perspective: " + perspectiveId);
            }
            Image  image = (Image) _lazyLoadImageTable.remove(perspectiveId);
            if(image != null && !image.isDisposed())
                image.dispose();
            _lazyLoadUrlTable.remove(perspectiveId);
            _lazyLoadPerspectiveTable.remove(notesUrl);
        }
    }

    /**
     * Set by initializeNotes when -usedesigner is on the command line.
     */
    public static boolean s_forDesigner = false;

    /**
     * Notes IM start
     */
    // since im adapter is late bound
    static boolean isIMEnabled = false;
    /**
     * Cached IM adapter set; null until getIMExtensions first finds the extension point.
     */
    private static Set s_imExtensions;
    /**
     * Key binding scheme that setNotesSchemeActive makes active.
     */
    private static final String HANNOVER_NOTES_SCHEME = 
        "com.ibm.workplace.notes.hannoverConfiguration";

    /**
     * Gets the IMAdapter extensions
     * 
     * @return set of extensions, null if the extension point is missing
     */
    public static synchronized Set getIMExtensions() {
      if (s_imExtensions == null) {
        INotesIMAdapter notesAdapter = null;
        IExtensionPoint extPoint = Platform.getExtensionRegistry()
          .getExtensionPoint("com.ibm.notes.client", "notesIMAdapter");
        if (extPoint == null) return s_imExtensions;

        s_imExtensions = new HashSet(1);
        IExtension[] extensions = extPoint.getExtensions();
        for (int i = 0; i < extensions.length; i++) {
          IExtension ext = extensions[i];
          IConfigurationElement[] config = ext.getConfigurationElements();
          for (int j = 0; j < config.length; j++) {
            try {
              notesAdapter = (INotesIMAdapter) config[j].createExecutableExtension("class");
              s_imExtensions.add(notesAdapter);
            } catch (CoreException ce) {
              if (s_logger.isLoggable(Level.FINEST))
                s_logger.finest("NotesListener::getIMExtensions():"
                      + "Exception in getting ExecutableExtension :" + ce.getMessage());
            }
          }
        }
      }
      return s_imExtensions;
    }
    
    
    /**
     * Notes IM end
     */
    public CompositeApplicationService getCAService() {
      return CompositeApplicationServiceFactory.getServiceInstance();
    }

  private static NotesListener listener;
  /**
   * Null unless startup succeeded; stop removes it only when it is set.
   */
  private ILoginContextEventListener _loginListener;
  
  private ThemePreferenceChangeListener theme = null;
  
  private FontsAndColorsPreferenceListener fontsAndColors = null;
  
  private boolean isLifecycleCacheenabled = false;

  /**
   * Class and method that the memory servicing job invokes by reflection; if the class is absent
   * from the running VM, the job stops itself.
   */
  private static final String COM_IBM_OTI_VM_VM = "com.ibm.oti.vm.VM";
  private static final String REMOVE_STRING_DUPLICATES = "removeStringDuplicates";
  private static final String MEMORYSERVICING_JOB_NAME = "MemoryServicing";

  private Job _memoryServicingJob;
  
	private static final String LOG_PERFORMANCE = "logPerformance";
	private static final String LOG_PERFORMANCE_DEFAULT = "false";
	private boolean bLogPerformance = false;

  
  public boolean isLifecycleCacheenabled() {
	return isLifecycleCacheenabled;
  }

  /**
   * Every call, even one with an unchanged value, sends the state on through
   * LifecycleHandler.sendEvent.
   */
  public void setLifecycleCacheenabled(boolean isLifecycleCacheenabled) {
	this.isLifecycleCacheenabled = isLifecycleCacheenabled;
	LifecycleHandler.getInstance().sendEvent(isLifecycleCacheenabled);
  }

  /**
   * This method is called when the plug-in is stopped
   */
  public void stop(BundleContext context) throws Exception {
    NotesStatusBarManager.stop();

	// Notify to Notes core that eclipse is going down
    NoteswcPluginUtil.stoppingNotes();
  	// Save off home preference
    long start = System.currentTimeMillis();
    LauncherItemProvider.saveHomePreference();
    long end = System.currentTimeMillis() - start;
    if(s_logger.isLoggable(Level.FINE)) 
      s_logger.log(Level.FINE, "The new code to save off home preference took: " + end + " ms");
    
    // At FINE level, prints the current stack to stderr to show the call path that stopped the
    // plug-in.
    if (s_logger.isLoggable(Level.FINE)) Thread.dumpStack();
    if(s_isDllInitialized) {
      PlatformShutdownListener.getInstance().
        removeListener();
      // End the notes listener thread
      // This has to be terminated in a clean fashion
      NotesNativeCalls.terminateListener(getClass());
      NotesListener.s_notesExited = true;
    }
    
    try {
      NotesNativeCalls.freebridgeDLL(this.getClass());
      if (s_logger.isLoggable(Level.FINE))
        s_logger.log(Level.FINE, "We're done unloading the connector library");
      // On systems other than macOS, adds a shutdown hook that deletes the pid file from the
      // rcp.data directory when the JVM exits. An empty property value, or a path that is not a
      // directory, adds no hook.
      if (!(Platform.getOS().equalsIgnoreCase(Platform.OS_MACOSX))) {
       	String dataDir = System.getProperty("rcp.data");
        
        // if the data dir is empty, don't install notes2.pid shutdown hook.
        if (dataDir.length() != 0) {
          File ws = new File(dataDir);

          if (ws.isDirectory()) {
            File notes2PidFile = new File(ws, NoteswcPlugin.NOTES2_PID_FILE_NAME);
            ShutdownCleanupThread cleanupThread = new ShutdownCleanupThread(notes2PidFile);

            Runtime.getRuntime().addShutdownHook((Thread)cleanupThread);
          }
        }
      }
    }
    catch (Throwable th) {
      if (s_logger.isLoggable(Level.FINE)) 
        s_logger.fine(NotesWcLogger.getResourceString("err.joberr.UnknownThrowableCaught") + th.getMessage());        
    }
    if (_serviceTracker != null) {
        _serviceTracker.close();
    }
    if (_imageServiceTracker != null) {
        _imageServiceTracker.close();
    }
    releaseCompositeApplicationUIServiceResources();    
    // save perspective data
    NoteswcPluginUtil.writePerspectiveData(_prevSessionTabs);
    if (_loginListener != null)
      SecurePlatform.getLoginContext().removeListener(_loginListener);
    if (theme != null) theme.dispose();
    if(fontsAndColors != null) fontsAndColors.dispose();
    if (_memoryServicingJob != null) _memoryServicingJob.cancel(); 
    super.stop(context);
  }
    
  /**
   * Reads the annotation default flag and colour from the instance scope of the annotation plug-in
   * and posts them to the native side as XML. A read failure keeps the defaults true and 1, and a
   * colour outside 0..3 is reset to 1. Enabled with colour 2 posts <request><docannotatepref
   * default="true" color="2"></docannotatepref></request>; when disabled, the default attribute is
   * left out.
   */
  private static void initAnnotationPreference() {
    boolean enabled = true;
    int val = 1;
    try {
      IPreferencesService service = Platform.getPreferencesService();
      IEclipsePreferences node = 
        (IEclipsePreferences)service.getRootNode().node(InstanceScope.SCOPE);
      org.osgi.service.prefs.Preferences pref = 
        node.node(ANNOTATIONS_PLUGIN);
      enabled = pref.
        getBoolean(ANNOTATIONS_PREFERENCE_DEFAULT, enabled);
      val = pref.getInt(ANNOTATIONS_PREFERENCE_COLOR, val);
      if(val < 0 || val > 3) {
        // out of range, reset
        val = 1;
      }
    } catch (Throwable th) {
      // be silent
    }
    StringBuffer xmlReq = new StringBuffer("<request>" +
        "<docannotatepref");
    if(enabled) {
      xmlReq.append(" default=\"true\"");
    }
    xmlReq.append(" color=\"" + val +"\"");
    xmlReq.append("></docannotatepref></request>");
    NotesDispatcherService.getInstance().
    postMessage(xmlReq.toString());
  }

  private static final String ANNOTATIONS_PREFERENCE_DEFAULT = "ANNOTATIONS_DEFAULT";
  private static final String ANNOTATIONS_PREFERENCE_COLOR = "ANNOTATIONS_COLOR";
  private static final String ANNOTATIONS_PLUGIN = "com.ibm.rcp.annotation";
  private static final String ANNOTATOR_EXTENSION_ID = "com.ibm.rcp.search.indexers.dataConsumers";
  /**
   * Acts only when some extension contributes to the dataConsumers point. It then calls, by
   * reflection, the static enable methods of two classes in other bundles: the indexer login
   * listener first, then the search UI action. A missing bundle or method throws, is printed, and
   * skips whatever step remains.
   */
  private static void initSearchIndexer()
  {
	  // If Annotator plug-in is present.
	  IExtensionRegistry registry = Platform.getExtensionRegistry();
	  IConfigurationElement[] elements = registry.getConfigurationElementsFor(ANNOTATOR_EXTENSION_ID);
	  if (elements == null || elements.length <= 0)
		  return;
	    
	  try {
		  //Enable annotation indexing
		  Bundle notesind = Platform.getBundle("com.ibm.notes.search.indexer");
		  Class init = notesind.loadClass("com.ibm.notes.search.indexer.internal.LoginListener");
		  Method initm = init.getMethod("enable");
		  initm.invoke(null);
	      //enable indexing
	      Bundle searchui = Platform.getBundle("com.ibm.rcp.search.ui");
	      Class act = searchui.loadClass("com.ibm.rcp.search.ui.internal.indexer.PrivateAction");
	      Method actm = act.getMethod("enable");
	      actm.invoke(null); 
	  } catch (Throwable t) {
		  t.printStackTrace();
	  }
  }
  
  /**
   * Shutdown hook body that deletes the pid file if it exists; an exception is printed only when
   * FINE logging is on.
   */
  private class ShutdownCleanupThread extends Thread {
    private File notes2PidFile = null;

    public ShutdownCleanupThread(File notes2PIDFile) {
      notes2PidFile = notes2PIDFile;
    }

    public void run() {
      try {
      	if ((notes2PidFile != null) && (notes2PidFile.exists())) {
      		notes2PidFile.delete();
        }
      }
      catch (Exception ex) {
        if (s_logger.isLoggable(Level.FINE)) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Synchronized with getCaUiService so setup and release cannot interleave. Removes the listeners
   * that getCaUiService added and turns the lifecycle cache off through setLifecycleCacheenabled,
   * which also sends the event. It then clears _caUiSetupCompleted so the next getCaUiService call
   * runs the setup again.
   */
  private synchronized void releaseCompositeApplicationUIServiceResources() {
    // Release the listeners registered on the composite application UI service
    if (_caUiListenerAdded) {
      CompositeApplicationUIService caUIService =
          CompositeApplicationUIServiceFactory.getService();
      caUIService.removeListener(s_caUiListener);
      _caUiListenerAdded = false;
    }
    if (_caUiServiceLifecycleListenerAdded) {
      CompositeApplicationUIService caUIService =
    	  CompositeApplicationUIServiceFactory.getService();
      caUIService.removeListener(LifecycleHandler.getInstance());
      setLifecycleCacheenabled(false);
      _caUiServiceLifecycleListenerAdded = false;      
    }
    _caUiSetupCompleted = false;
  }
  
  /** 
   * Initializes notes.ini based on theme.xml values
   */
  public static void initThemeParameter() {
    // Clearing the cache makes getCurrentTheme read the workbench's current theme again, so a
    // changed theme is picked up.
    s_currentTheme = null;
    ITheme currentTheme = getCurrentTheme();
    boolean withoutIcons = false;
    // In high contrast every theme flag counts as false, so the settings below take their default
    // values.
    if (!s_isHighContrast) withoutIcons = currentTheme.getBoolean(ACTION_BAR_WITHOUT_ICONS);
    if (withoutIcons) {
      // The property is set only when the flag is true; this method never clears it.
      System.setProperty(GREY_ICON_FOR_SEARCH, "true");
    }
    IEclipsePreferences rootNode = Platform.getPreferencesService().getRootNode();
    Preferences NotesPrefsRootNode = rootNode.node(NOTES_PREFERENCES);
    Preferences desktopNode = NotesPrefsRootNode.node(DESKTOPSETS);

    // Each preference is written only when it differs from the wanted value, so unchanged settings
    // are not written again.
    if (desktopNode.getBoolean(ACTION_BAR_WITHOUT_ICONS_ENV, false) != withoutIcons) {
      desktopNode.putBoolean(ACTION_BAR_WITHOUT_ICONS_ENV, withoutIcons);
    }

    // The mini-view background is "grey" when the action bar has no icons and the text "null"
    // otherwise; a missing key reads as "null".
    if (MINI_VIEW_BACKGROUND_COLOR_GREY.equals(desktopNode.get(MINI_VIEW_BACKGROUND_COLOR, MINI_VIEW_BACKGROUND_COLOR_NULL)) != withoutIcons) {
      if (withoutIcons) {
        desktopNode.put(MINI_VIEW_BACKGROUND_COLOR, MINI_VIEW_BACKGROUND_COLOR_GREY);
      } else {
        desktopNode.put(MINI_VIEW_BACKGROUND_COLOR, MINI_VIEW_BACKGROUND_COLOR_NULL);
      }
    }
    
    if (desktopNode.getBoolean(VIEW_GRAY_COLOR, false) != withoutIcons) {
      if (withoutIcons) {
        desktopNode.putBoolean(VIEW_GRAY_COLOR, true);
      } else {
        desktopNode.putBoolean(VIEW_GRAY_COLOR, false);
      }
    }
    
    if (!s_isHighContrast) {
      // The same variable is reused for three more theme flags, each copied into its own
      // preference key.
      withoutIcons = currentTheme.getBoolean(NAVIGATOR_WITHOUT_ICONS);
    } else {
      withoutIcons = false;
    }
    if (desktopNode.getBoolean(NO_ICONS_FOR_NAVIGATOR, false) != withoutIcons) {
      desktopNode.putBoolean(NO_ICONS_FOR_NAVIGATOR, withoutIcons);
    }
    
    if (!s_isHighContrast) {
      withoutIcons = currentTheme.getBoolean(NOTES_ONEUI_WORKSPACE);
    } else {
      withoutIcons = false;
    }
    if (desktopNode.getBoolean(ONE_UI_WORKSPACE, false) != withoutIcons) {
      desktopNode.putBoolean(ONE_UI_WORKSPACE, withoutIcons);
    }

    if (!s_isHighContrast) {
      withoutIcons = currentTheme.getBoolean(ONEUI_TOOLBAR_ICONS);
    } else {
      withoutIcons = false;
    }
    if (desktopNode.getBoolean(ONEUI_TOOLBAR_ICONS_ENV, false) != withoutIcons) {
      desktopNode.putBoolean(ONEUI_TOOLBAR_ICONS_ENV, withoutIcons);
    }
	// Records that the preferences now match the theme; read through isThemeNotesIniInited.
	s_isThemeNotesIniInited = true;
  }
  
  /**
   * Cached descriptors, filled on first use and never cleared, so a later theme change does not
   * replace them.
   */
  private ImageDescriptor _homeTabImageDescriptor = null;
  private ImageDescriptor _homeImageDescriptor = null;
  private ImageDescriptor _homeLargeImageDescriptor = null;

  /**
   * Uses the URL from the theme key when not in high contrast and the URL parses; otherwise, or
   * when the theme has no value, it uses the bundled Home.png. s_isHighContrast is false until the
   * first successful native init.
   */
  public ImageDescriptor getHomeTabImageDescriptor() {
    if (_homeTabImageDescriptor == null) {
      if (!s_isHighContrast) {
        ITheme currentTheme = getCurrentTheme();
        String homeIconUrl =  currentTheme.getString(NOTES_HOME_TAB_ICON);
        if (homeIconUrl != null) {
	 	      try {
	           URL url = new URL(homeIconUrl);
	           _homeTabImageDescriptor = ImageDescriptor.createFromURL(url);
	         } catch (Exception e) {
             if (s_logger.isLoggable(Level.FINEST))
  			       s_logger.log(Level.FINEST, "Exception in get home tab image in NoteswcPlugin", e);
				}
        }
      }
      if (_homeTabImageDescriptor == null) {
        NoteswcPlugin plugin = NoteswcPlugin.getDefault();
        _homeTabImageDescriptor = plugin.getImageDescriptor("Home.png");
      }
    }
    return _homeTabImageDescriptor;
  }
  
  /**
   * Same steps as getHomeTabImageDescriptor, with the NOTES_HOME_ICON key and Home.png as
   * fallback.
   */
  public ImageDescriptor getHomeImageDescriptor() {
    if (_homeImageDescriptor == null) {
      if (!s_isHighContrast) {
        ITheme currentTheme = getCurrentTheme();
        String homeIconUrl =  currentTheme.getString(NOTES_HOME_ICON);
        if (homeIconUrl != null) {
	 	      try {
	           URL url = new URL(homeIconUrl);
	           _homeImageDescriptor = ImageDescriptor.createFromURL(url);
	         } catch (Exception e) {
             if (s_logger.isLoggable(Level.FINEST))
  			       s_logger.log(Level.FINEST, "Exception in get home image in NoteswcPlugin", e);
	         }
        }
      }
      if (_homeImageDescriptor == null) {
        NoteswcPlugin plugin = NoteswcPlugin.getDefault();
        _homeImageDescriptor = plugin.getImageDescriptor("Home.png");
      }
    }
  	return _homeImageDescriptor;
  }
  
  /**
   * Same steps with the NOTES_HOME_LARGE_ICON key and the 32-pixel Home_32.png as fallback.
   */
  public ImageDescriptor getHomeLargeImageDescriptor() {
    if (_homeLargeImageDescriptor == null) {
      if (!s_isHighContrast) {
        ITheme currentTheme = getCurrentTheme();
        String homeIconUrl =  currentTheme.getString(NOTES_HOME_LARGE_ICON);
        if (homeIconUrl != null) {
    	    try {
             URL url = new URL(homeIconUrl);
             _homeLargeImageDescriptor = ImageDescriptor.createFromURL(url);
           } catch (Exception e) {
             if (s_logger.isLoggable(Level.FINEST))
  			       s_logger.log(Level.FINEST, "Exception in get large home image in NoteswcPlugin", e);
  			   }
        }
      }
      if (_homeLargeImageDescriptor == null) {
        NoteswcPlugin plugin = NoteswcPlugin.getDefault();
        _homeLargeImageDescriptor = plugin.getImageDescriptor("Home_32.png");
      }
    }
  	return _homeLargeImageDescriptor;
  }
  
  /**
   * Cache for getCurrentTheme, cleared by initThemeParameter.
   */
  private static ITheme s_currentTheme = null;
  /**
   * Taken from the display once, at the first successful native init; false before that.
   */
  private static boolean s_isHighContrast = false;
  
  public static ITheme getCurrentTheme() {
    if (s_currentTheme == null) {
      s_currentTheme = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme();
    }
    return s_currentTheme;
  }

  public String getThemeSearchViewIconUrl() {
  	return getCurrentTheme().getString(NOTES_SEARCHVIEWICON);
  }
  
  public ImageDescriptor getThemeSearchViewIcon() {
    // The descriptor is kept in the plug-in image registry under its theme key, so the theme is
    // read only on the first call. When the theme gives no valid URL, null is returned.
    ImageDescriptor desc = getDefault().getImageRegistry().getDescriptor(NOTES_SEARCHVIEWICON);    
    if (desc == null) {
      desc = getThemeIcon(NOTES_SEARCHVIEWICON) ;      
      getDefault().getImageRegistry().put(NOTES_SEARCHVIEWICON, desc);
    }
    return desc;
}
  
  /**
   * Returns null when the theme has no string for the key or the string is not a valid URL; the
   * exception is dropped.
   */
  public ImageDescriptor getThemeIcon(String themeIconName) {
    ITheme currentTheme = getCurrentTheme();
    ImageDescriptor imageDescriptor = null;
    String iconUrl =  currentTheme.getString(themeIconName);
    if (iconUrl != null) {
 	     try {
           URL url = new URL(iconUrl);
           imageDescriptor = ImageDescriptor.createFromURL(url);
          } catch (Exception e) {}
    }
    return imageDescriptor;
  }
  /**
   * A Boolean rather than a boolean, so null means not yet read; the listener keeps it in step
   * with the managed desktop settings node.
   */
  private static Boolean _isEnableAdditionalKeyStrokes;
  private static IEclipsePreferences.IPreferenceChangeListener _keyStrokePreferenceChangeListener;
  private static final String additionalKeystrokesIni = "$ENABLE_ADDITIONAL_KEYSTROKES";
  private static IEclipsePreferences desktopPrefs = new ManagedSettingsScope().getNode(DESKTOPSETS);
  /**
   * The first call registers a listener on the desktop settings node and reads the value; later
   * calls return the cached value, which the listener refreshes. Only a value of 1 enables it,
   * with "0" as the default, so "1" gives true and "2" false. A non-numeric value throws
   * NumberFormatException.
   */
  public static boolean isEnableAdditionalKeyStrokes() {
  	if (_keyStrokePreferenceChangeListener == null) {
	  _keyStrokePreferenceChangeListener = new IEclipsePreferences.IPreferenceChangeListener() {
        public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
        {
          String result = (desktopPrefs == null) ? "0" : desktopPrefs.get(additionalKeystrokesIni, "0");
          // Any change on the node re-reads this one key, whichever key actually changed.
          _isEnableAdditionalKeyStrokes = Integer.parseInt(result) == 1;
        }
      };

      desktopPrefs.addPreferenceChangeListener(_keyStrokePreferenceChangeListener);
	  // initialize value
	  String result = (desktopPrefs == null) ? "0" : desktopPrefs.get(additionalKeystrokesIni, "0");
	  _isEnableAdditionalKeyStrokes = Integer.parseInt(result) == 1;
  	}
  	return _isEnableAdditionalKeyStrokes;    
  }

  private static boolean s_isThemeNotesIniInited = false;
  /**
   * False until the startup thread has run initThemeParameter after the workbench finished
   * starting.
   */
  public static boolean isThemeNotesIniInited() {
    return s_isThemeNotesIniInited;
  }
}
