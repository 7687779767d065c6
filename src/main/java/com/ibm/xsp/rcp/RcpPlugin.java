/*
 * Activates the XPages client plugin inside the Eclipse workbench and holds helpers that other
 * classes reach through the static singleton. start sets the Notes platform, starts the shared web
 * container bundle, registers the HTTP settings listener, opens service trackers, runs Notes
 * thread initialization on a dedicated thread and registers an IPC handler. stop reverses this and
 * unregisters preloaded sessions. doPreload fills the static preloads, session ID and conversation
 * ID lists in step, one entry per application, and stop later walks them by the same index. The
 * remaining methods resolve resources and classes across this bundle, the bundles it requires and
 * a caller's class loader.
 */
package com.ibm.xsp.rcp;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.NullOutputStream;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.domino.xsp.module.nsf.NSFService;
import com.ibm.domino.xsp.module.nsf.platform.NotesPlatform;
import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.managedsettings.preferences.ManagedSettingsPreferences;
import com.ibm.rcp.topology.TopologyHandler;
import com.ibm.rcp.ui.launcher.SwitcherService;
import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.xsp.rcp.listeners.XspTabMenuListener;
import com.ibm.xsp.rcp.util.RcpUtil;
import com.ibm.xsp.rcp.xphandler.OpenXPHandler;
import com.ibm.xsp.rcp.xphandler.PerspectiveManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.WeakHashMap;

import lotus.domino.NotesThread;

import org.apache.commons.codec.digest.DigestUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.util.tracker.ServiceTracker;

public class RcpPlugin extends AbstractUIPlugin {

	private static final boolean ENABLE_PRELOAD = true;	//$NON-NLS-1$

	/**
	 * Keeps Notes thread initialization and termination on one dedicated thread, whichever threads
	 * call plugin start and stop. The constructor starts the thread, handleStart blocks until
	 * initialization has run, and handleStop releases it to terminate.
	 */
	private class NotesInitTermThread extends Thread {
		private boolean _isTerminated = false;
		private boolean _isInitialized = false;
		
		NotesInitTermThread() {
			this.start();
		}
		
		/**
		 * The loop both absorbs spurious wakeups and returns at once if run already set the flag
		 * before this call took the monitor.
		 */
		public synchronized void handleStart() {
			while ( !_isInitialized ) {
				try {
					this.wait();
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
			}
		}
		
		
		/**
		 * run holds this object's monitor except while inside wait(), so handleStart and
		 * handleStop can only enter while run is waiting.
		 */
		@Override
		public synchronized void run() {
			//  Init NotesThread 
            try
            {
            	// A failure here is only traced; the flag below is still set, so start never
            	// blocks forever on a failed init.
            	NotesThread.sinitThread();	
            } catch ( Throwable e )
            {
               if( RcpLogger.RCP.isTraceDebugEnabled() ) {
 					RcpLogger.RCP.traceDebugp(this, "start", e, "");	//$NON-NLS-1$ //$NON-NLS-2$
 				}
            }
            
            _isInitialized = true;
            // Wakes the caller blocked in handleStart.
            notify();
			
			//  Wait for termination 
			while ( !_isTerminated ) {
				try {
					this.wait();
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
			}
			//  Term NotesThread 
            if( _isTerminated )
            {
            	try
                {
                	// Termination runs on the same thread that called sinitThread.
                	NotesThread.stermThread();	
                } catch ( Throwable e )
                {
 					if ( RcpLogger.RCP.isTraceDebugEnabled() ) {
 						RcpLogger.RCP.traceDebugp(this, "stop", e, ""); //$NON-NLS-1$ //$NON-NLS-2$
 					}
                }
            }
            
		}
		
		public synchronized void handleStop() {
			// The flag is set before notify so run's loop exits on wakeup; this method returns
			// without waiting for stermThread to finish.
			_isTerminated = true;
			notify();
		}
	}



	/**
	 * Index i of both lists belongs to preloads[i]; doPreload appends one entry to each per
	 * application, and stop unregisters them as pairs by that index.
	 */
	private static ArrayList<String> _sessionIDs = new ArrayList();
	private static ArrayList<String> _conversationIDs = new ArrayList();
	
	/**
	 * Application paths relative to the local /xsp root, set by doPreload and read by stop.
	 */
	private static String[] preloads;

	public static final String PLUGIN_ID = "com.ibm.xsp.rcp"; //$NON-NLS-1$

	public static final String WEB_CONTAINER_BUNDLE_ID = "com.ibm.pvc.webcontainer"; //$NON-NLS-1$

	public static final String WEB_CONTAINER_SHARED_BUNDLE_ID = "com.ibm.pvc.sharedbundle"; //$NON-NLS-1$

	private ServiceTracker _topologyHandlerTracker;

	private ServiceTracker _switcherServiceTracker;

	// The shared instance
	private static RcpPlugin plugin;

	// The bundle context. This is only accessible if the plugin has been started at least once.
	private BundleContext bundleContext;

	/**
	 * Created in start; null means start never got that far, which stop checks.
	 */
	private NotesInitTermThread _initTermThread = null;		

	/**
	 * The constructor
	 */
	public RcpPlugin() {
		// Cleared again in stop, so getDefault and everything built on it return null or fail once
		// the plugin has stopped.
		plugin = this;
	}

	/**
	 * The Notes thread must be initialized before the IPC handler is registered and perspectives
	 * are restored, which is why handleStart blocks here.
	 */
	public void start( BundleContext bundleContext ) throws Exception {
		super.start(bundleContext);
		
        if(RcpLogger.RCP.isInfoEnabled()) {
			RcpLogger.RCP.infop(this, "start", ResourceHandler.getLoggingString("info.RcpPlugin.Loading0plugin"), RcpPlugin.PLUGIN_ID); //$NON-NLS-1$//$NON-NLS-2$
        }
		// Stored before any step below so getBundleContext works for code they trigger.
		this.bundleContext = bundleContext;
		// the page runtime runs on the mail client's platform here
		com.ibm.commons.Platform.setInstance(new NotesPlatform());
		
		// Init web container shared bundle first
		startWebBundle( WEB_CONTAINER_SHARED_BUNDLE_ID );
		
		// Register the HTTP settings listener
		ServiceRegistration notesListener = bundleContext.registerService( HttpSettingListener.class.getName(),
		        WebContainerManager.getInstance(), null );
		
		// A null customizer tracks the service objects as-is; open() is required before getService
		// returns anything.
		_topologyHandlerTracker = new ServiceTracker( bundleContext, TopologyHandler.class.getName(), null );
		_topologyHandlerTracker.open();
		
		
        if(RcpLogger.RCP.isInfoEnabled()) {
			// Logs the class of the registration object, not of the listener.
			RcpLogger.RCP.infop(this, "start", ResourceHandler.getLoggingString("info.RcpPlugin.Gotaservice0"), notesListener.getClass().getName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
		
		_switcherServiceTracker = new ServiceTracker( bundleContext, SwitcherService.class.getName(), null );
		_switcherServiceTracker.open();
		
		// Install a window listener
		PlatformUI.getWorkbench().addWindowListener( new IWindowListener() {
			public void windowActivated( IWorkbenchWindow window ) {
			}
			public void windowDeactivated( IWorkbenchWindow window ) {
			}
			public void windowClosed( IWorkbenchWindow window ) {
				// Drops the menu manager kept for the closed window.
				XspTabMenuListener.removeMenuManager( window );
			}
			public void windowOpened( IWorkbenchWindow window ) {
			}
		} );

		//  Initialize Notes thread (thread-safe code)
		_initTermThread = new NotesInitTermThread();
		// Blocks until the Notes thread has run sinitThread.
		_initTermThread.handleStart();
		// the mail-client core asks for a page application with IPC messages of type 24
		NotesDispatcherService.getInstance().addListener(24, new OpenXPHandler());
		
		//  Restore Perspectives state 
		PerspectiveManager.restore();
	}

	/**
	 * Saving perspectives happens before super.stop while the workbench still runs; the unregister
	 * loop runs after the singleton is cleared because it uses only static state.
	 */
	public void stop( BundleContext context ) throws Exception {
	    if (_initTermThread != null) {
		    // Only signals the thread; Notes termination then proceeds on that thread.
		    _initTermThread.handleStop();
	    }

	    // Save perspective state
	    PerspectiveManager.save();
		
		
		super.stop( context );
		plugin = null;
		
        // Unregister the preloaded sessions
        if(preloads!=null && preloads.length>0) {
	        for ( int i = 0; i < preloads.length; i++ ) {
                // Pairs each session ID with the conversation ID at the same index, one pair per
                // preloaded application.
                NSFService.unregisterSession(_sessionIDs.get(i), _conversationIDs.get(i));
	        }
        }
	}

	/**
	 * FileLocator.toFileURL turns the bundle root into a file: URL, so the returned path points at
	 * the file system; null when that conversion fails.
	 */
	public static String getPluginFolder() {
		try {
			URL url = FileLocator.toFileURL( getDefault().getBundle().getEntry("/") ); //$NON-NLS-1$
			return url.getPath();
		} catch ( IOException ex ) {
			if( RcpLogger.RCP.isTraceDebugEnabled() ) {
				RcpLogger.RCP.traceDebugp(RcpPlugin.class, "getPluginFolder", ex, "Error resolving absolute path"); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	/**
	 * key is a path inside this bundle; the result is null when the entry is missing or image
	 * creation throws, and a returned SWT Image is a new resource the caller must dispose.
	 */
	public static Image getToolBarImage( String key ) {
		Image image = null;
		try {
			URL url = getBundleContext().getBundle().getEntry( key );
			if ( url != null ) {
				image = ImageDescriptor.createFromURL( url ).createImage();
			}
		} catch ( RuntimeException ex ) {
			if( RcpLogger.RCP.isTraceDebugEnabled() ) {
				RcpLogger.RCP.traceDebugp(RcpPlugin.class, "getToolBarImage", ex, //$NON-NLS-1$
						"Unable to return image for key '{0}'", key ); //$NON-NLS-1$
			}
		}
		return image;
	}

	public static RcpPlugin getDefault() {
		return plugin;
	}
	
	public static ImageDescriptor getImageDescriptor( String path ) {
		return AbstractUIPlugin.imageDescriptorFromPlugin( PLUGIN_ID, path );
	}

	/**
	 * Valid only while the plugin is active and started, since getDefault is null otherwise.
	 */
	public static BundleContext getBundleContext() {
		return getDefault().bundleContext;
	}

	/**
	 * Starts the bundle with the given name, if it exists, and logs any failure.
	 * 
	 * @param bundleName
	 */
	private static void startWebBundle( String bundleName ) {
		if(RcpLogger.RCP.isInfoEnabled()) {
			RcpLogger.RCP.infop(RcpPlugin.class, "startBundle", ResourceHandler.getLoggingString("info.RcpPlugin.Startingbundle0"), bundleName ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			// A bundle that is not installed yields null and is skipped without any log.
			Bundle bundle = Platform.getBundle( bundleName );
			if ( bundle != null ) {
				startBundle( bundle );
			}
		} catch ( Exception ex ) {
			if( RcpLogger.RCP.isTraceDebugEnabled() ) {
				RcpLogger.RCP.traceDebugp(RcpPlugin.class, "startWebBundle", ex, //$NON-NLS-1$
						"Unable to start the Web Http Service" ); //$NON-NLS-1$
			}
			// The failure is logged to the plugin log and swallowed, so plugin start continues.
			getDefault().getLog().log( new Status( IStatus.ERROR, PLUGIN_ID, 0,
					ResourceHandler.getString("RcpPlugin.UnabletostarttheWebHttpService"), ex ) ); //$NON-NLS-1$
		}
	}

	/**
	 * Starts the main web container bundle on demand; start itself only starts the shared bundle.
	 */
	public static void startWebContainer() {
		startWebBundle( WEB_CONTAINER_BUNDLE_ID );
	}

	/**
	 * Ensures that the bundle is started. If the bundle has a class loader
	 * this will return immediately. If it does not, then it is intentionally initialized.
	 * 
	 * @param bundle
	 * @throws BundleException
	 */
	private static void startBundle( Bundle bundle ) throws BundleException {
		
		// Don't bother if we're already done
		int state = bundle.getState();
		// Bundle states are bit flags, so this mask returns early when the state is any one of
		// active, starting or uninstalled.
		if ( (state & (Bundle.ACTIVE | Bundle.STARTING | Bundle.UNINSTALLED )) != 0 ) {
			return;
		}
		
		
		// This will return either null or throw a class not found exception
		try {
			// Asking the bundle for a class forces the framework to resolve it and, for a
			// lazy-start bundle, to activate it; the class does not exist, so the exceptions are
			// expected and ignored.
			bundle.loadClass( "zzz.this.is.a.class.to.provoke.eclipse.lazystart.zzz" ); //$NON-NLS-1$
		} catch ( ClassNotFoundException ex ) {
		} catch ( IllegalStateException ex ) {
		}
		
		// If it's still only installed, it did not resolve
		if ( bundle.getState() == Bundle.INSTALLED ) {
			// Still only installed after the class load means resolution failed.
			throw new BundleException( "Bundle did not resolve" ); //$NON-NLS-1$
		}
		
		// If we're ready but inactive
		if ( bundle.getState() == Bundle.RESOLVED ) {
			// An empty locale returns the raw, untranslated manifest headers.
			Dictionary headers = bundle.getHeaders( "" ); //$NON-NLS-1$
			// Eclipse-LazyStart is checked first, then Eclipse-AutoStart as the older header name.
			String lazyHeader = (String) headers.get( "Eclipse-LazyStart" );	//$NON-NLS-1$
			if ( lazyHeader == null ) {
				lazyHeader = (String) headers.get( "Eclipse-AutoStart" );	//$NON-NLS-1$
			}
			// If it's not marked for lazy start, fire up the bundle
			if ( "true".equalsIgnoreCase( lazyHeader ) ) { //$NON-NLS-1$
				// A lazy-start bundle that is still only resolved after the class load did not
				// activate, so this is reported as a failure.
				throw new BundleException( "Start of bundle marked for lazy start failed" ); //$NON-NLS-1$
			} else {
				// Start it transiently
				try {
					// Transient start does not record the bundle as started for the next framework
					// launch.
					bundle.start( Bundle.START_TRANSIENT );
				} catch ( BundleException ex ) {
					throw ex;
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------------
	// Class loader code
	private Map<ClassLoader,ClassLoader> webContextClassLoaders = new WeakHashMap<ClassLoader,ClassLoader>();
	
	/**
	 * Returns the loader cached for currentClassLoader, or when none exists and create is true
	 * builds one; with create false and no cache entry the result is null. The new loader loads
	 * classes from currentClassLoader first and then this bundle, and finds resources in this
	 * bundle and its required bundles first and then currentClassLoader. It is cached only when
	 * cache is true.
	 */
	public ClassLoader getWebContextClassLoader( final ClassLoader currentClassLoader, boolean create, boolean cache ) {
		// First Check if the class loader exist
		ClassLoader cl = webContextClassLoaders.get(currentClassLoader);
		if(create && cl==null) {
			// Create a SharedClassLoader instance
			final WeakReference<ClassLoader> currentRef = new WeakReference<ClassLoader>( currentClassLoader );
			cl = new ClassLoader() {
				protected Enumeration findResources(String name) throws IOException {
					Enumeration e = RcpPlugin.getDefault().getBundle().getResources(name);
					// Returns an empty enumeration instead of null; this searches only this
					// bundle, not the required bundles or currentClassLoader.
					return e != null ? e : Collections.enumeration(new ArrayList<URL>());
				}
				protected URL findResource(String name) {
					// Searches this bundle and, depth-first, its Require-Bundle chain before
					// falling back to the wrapped loader while it is still reachable.
					URL u = RcpPlugin.this.findResource( name );
					ClassLoader current = currentRef.get();
					if ( u == null && current != null ) {
						u = current.getResource( name );
					}
					return u;
				}
				// Overriding the public loadClass bypasses parent delegation: the wrapped loader
				// goes first, and when it is gone or fails, this bundle's ClassNotFoundException
				// is what the caller sees.
				public Class loadClass(String name) throws ClassNotFoundException {
					try {
						ClassLoader current = currentRef.get();
						if ( current == null ) {
							throw new ClassNotFoundException( name );
						}
						return current.loadClass( name );
					} catch ( ClassNotFoundException ex ) {
						return RcpPlugin.getDefault().getBundle().loadClass( name );
					}
				}
			};
			if(cache) {
				webContextClassLoaders.put(currentClassLoader, cl);
			}
		}
		return cl;
	}

	/**
	 * Starts the recursive search with a fresh set of visited Require-Bundle entries.
	 */
	protected URL findResource( String name ) {
		HashSet prevRequiredBundleIds = new HashSet();
		return findResource( RcpPlugin.getDefault().getBundle(), name, prevRequiredBundleIds );
	}
	
	/**
	 * Depth-first search: the bundle's own getResource first, then each Require-Bundle entry in
	 * header order, returning the first hit. The shared set stops a bundle listed in several
	 * places, or in a cycle, from being searched again.
	 */
	private URL findResource( Bundle bundle, String name, HashSet prevRequiredBundleIds ) {
		// Platform.getBundle returns null for a required bundle that is not installed, which ends
		// that branch.
		if ( bundle == null ) {
			return null;
		}
		
		URL u = bundle.getResource( name );
		if ( u != null ) {
			return u;
		}
		
		// Look in the required bundles
		Dictionary headers = bundle.getHeaders();
		Enumeration e = headers.keys();
		while ( e.hasMoreElements() ) {
			String headerName = (String) e.nextElement();
	        // Header names are matched case-insensitively.
	        if ( "Require-Bundle".equalsIgnoreCase( headerName ) ) { //$NON-NLS-1$
				String headerValue = (String) headers.get( headerName );
				StringTokenizer st = new StringTokenizer( headerValue, "," ); //$NON-NLS-1$
				while ( st.hasMoreTokens() ) {
					String requiredBundleId = st.nextToken();
					// The set records the raw token, attributes included, as it appears in the
					// header.
					if ( !prevRequiredBundleIds.contains( requiredBundleId ) ) {
						prevRequiredBundleIds.add( requiredBundleId );
						u = findResource( Platform.getBundle( getBundleId( requiredBundleId ) ), name, prevRequiredBundleIds );
						if ( u != null ) {
							return u;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Strips manifest attributes from a Require-Bundle token, e.g.
	 * org.eclipse.ui;bundle-version="3.0" gives org.eclipse.ui; a token without a semicolon comes
	 * back unchanged.
	 */
	private String getBundleId( String reqBundleId ) {
		int n = reqBundleId.indexOf( ";" ); //$NON-NLS-1$
		if ( n == -1 ) {
			return reqBundleId;
		}
		return reqBundleId.substring( 0, n );
	}

	/**
	 * Returns null when no TopologyHandler is registered at the moment; usable only after start
	 * opened the tracker.
	 */
	public TopologyHandler getTopologyHandler() {
		Object service = _topologyHandlerTracker.getService();
		return (TopologyHandler)service;	
	}
	
	public SwitcherService getSwitcherService() {
		Object service = _switcherServiceTracker.getService();
		return (SwitcherService)service;	
	}
	
	/**
	 * Looks the key up in this bundle's localized resources and returns the key itself when it is
	 * missing.
	 */
	public static String getResourceString( String key ) {
		ResourceBundle bundle;
		try {
			bundle = Platform.getResourceBundle( getDefault().getBundle() );
			return bundle.getString( key );
		} catch ( MissingResourceException e ) {
			return key;
		}
	}

	//--------------------------------------------------------------------------------
	// Session ID code
	
	private static final String scheme = "http";	//$NON-NLS-1$
	private static final String server = "127.0.0.1"; //$NON-NLS-1$
	private static SecureRandom _randGenerator = new SecureRandom();
	
	/**
	 * Appends one new ID: 16 random bytes are SHA-1 hashed to 40 hex characters and prefixed with
	 * ID-, giving 43 characters. The lock only orders callers of this method.
	 */
	public static void initSessionIDs() {
		 synchronized (PLUGIN_ID) {
		    byte[] bytearray = new byte[16];
		    _randGenerator.nextBytes(bytearray);
		    String sa = DigestUtils.shaHex(bytearray);
		    String sessionID = "ID-" + sa;	//$NON-NLS-1$
		    _sessionIDs.add(sessionID);
		}
	}
	


	public static String[] getPreloads() {
		return preloads;
	}

	public static void setPreloads(String[] preloads) {
		RcpPlugin.preloads = preloads;
	}

	/**
	 * Returns the live static list, so changes by callers affect the pairs stop unregisters.
	 */
	public static ArrayList<String> getSessionIDs() {
		return _sessionIDs;
	}
	
	public static ArrayList<String> getConversationIDs() {
		return _conversationIDs;
	}
	
    /**
     * Builds the preload list from the XPagesPreloadDB setting plus every rcp preference whose key
     * starts with com.ibm.xsp.rcp.perf.preload. For each listed application it allocates a
     * conversation and session ID, registers the session with NSFService and fetches the page from
     * the local web container, discarding the body. With no applications it only fetches the /xsp
     * root, and only when XPagesPreload is 1.
     */
    public static void doPreload() {
        // Check if XPages are disabled
        if(XspBrowserWrapper.isXPagesDisabled()) {
            String message;
            // When Java itself is disabled, that reason is reported instead of the customization
            // message.
            if(XspBrowserWrapper.isJavaDisabled()) {
                message = ResourceHandler.getLoggingString("warn.RcpPlugin.JavaIsDisabledInNotes");
            } else {
                message = ResourceHandler.getLoggingString("warn.RcpPlugin.XPagesIsDisabledByPluginCustomization");
            }
            if(RcpLogger.PRELOAD.isWarnEnabled()) {
                RcpLogger.PRELOAD.warnp(plugin, "doPreload", message);
            }
            return;
        }
    	
    	boolean trace = false;
    	
    	ManagedSettingsScope scope = new ManagedSettingsScope();
    	IEclipsePreferences surferPrefs = scope.getNode("com.ibm.notes.desktopsets"); //$NON-NLS-1$
        // Tracing to standard output is on only when XPagesPreloadTrace is exactly 1.
        String value = surferPrefs.getInt("XPagesPreloadTrace", 0)==1?"true":"false";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        trace = "true".equals(value);
    	
        // First compute a list of Apps to preload
        String apps = "";  //$NON-NLS-1$
        // Initialize the NSF paths
        value = surferPrefs.get("XPagesPreloadDB", null); //$NON-NLS-1$
        if(StringUtil.isNotEmpty(value)) {
            // Backslashes become slashes and a comma is appended; the value may itself hold
            // several comma-separated entries, since the whole list is split on commas later.
            value = StringUtil.replace(value, '\\','/');
            value += ","; //$NON-NLS-1$
            apps += value;
        }
        // Check that preloading is enabled
        int preload = surferPrefs.getInt("XPagesPreload", 0); // Item disabled by default //$NON-NLS-1$
        
        ManagedSettingsPreferences rcpPrefs = (ManagedSettingsPreferences)scope.getNode(PLUGIN_ID);
        String[] keys;
        try {
        	keys = rcpPrefs.keys();
        } catch(BackingStoreException ex) {
        	keys = null;
        }
        for( String key: keys) {
        	if(key.startsWith("com.ibm.xsp.rcp.perf.preload")) { //$NON-NLS-1$
        		value = rcpPrefs.get(key,null);
            	if(StringUtil.isNotEmpty(value)) {
                	// Fields are used by index: with at least two fields the entry is a[0],
                	// prefixed by a[1] and !! when a[1] is set, and a fourth field adds a page.
                	// Example: apps/x.nsf|S1|z|main gives S1!!apps/x.nsf/main.xsp; an entry with a
                	// single field gives an empty app and is skipped.
                	String[] a = StringUtil.splitString(value,'|',true);
                	int l = a.length;
            		String app = "";
                	if(l>=2) {
                		if(StringUtil.isNotEmpty(a[1])) {
                			app += a[1]+"!!";  //$NON-NLS-1$
                		}
						app += a[0];
                	}
                	if(l>=4) {
                		value = a[3];
                    	if(StringUtil.isNotEmpty(value)) {
                    		String extension = ".xsp";  //$NON-NLS-1$
                    		// The .xsp suffix is added unless present in any letter case, so
                    		// Main.XSP stays as it is.
                    		if(!value.toLowerCase().endsWith(extension)) {
                    			value += extension;
                    		}
                			app+="/"+value;  //$NON-NLS-1$
                    	}
	                }
            		if(StringUtil.isNotEmpty(app)) {
            			app = StringUtil.replace(app,'\\','/');
            			// The duplicate test is a case-insensitive substring match over the
            			// accumulated list, so an entry contained in an earlier one, such as a.nsf
            			// after b/a.nsf/x.xsp, is also skipped.
            			String conflicts = apps.toLowerCase();
            			if(!conflicts.contains(app.toLowerCase())) {
            				apps+=app+","; //$NON-NLS-1$
            			}
            		}
            	}
        	}
        }

        if(StringUtil.isNotEmpty(apps)) {
            // Removes the trailing comma so the split does not end with an empty entry.
            if(apps.endsWith(",") ) {  //$NON-NLS-1$
            	apps = apps.substring(0,apps.length()-1);
            }
            setPreloads(StringUtil.splitString(apps,',',true));
            if(trace) {
            	System.out.println( "Apps to preload: " + apps ); //$NON-NLS-1$
            }
        } else {
    		// No apps to preload -> pre-load what we can
        	if(preload==1) {
                // A single warm-up request to the /xsp root; the body is read to the end and
                // thrown away, and failures are only traced.
                int port = WebContainerManager.getInstance().getPort();
                String url = scheme + "://" + server + ":" + port + "/" + "xsp"; //$NON-NLS-1$
                try {
    	            URLConnection urlC = new URL(url).openConnection();
    	            InputStream is = urlC.getInputStream();
    	            try {
    	                StreamUtil.copyStream(is, new NullOutputStream());
    	            } finally{
	           	    	is.close();
    	            }
                } catch(Exception ex) {
                	// Just trace the error
                	if(RcpLogger.PRELOAD.isTraceDebugEnabled()) {
    						String fmt = "Failed to preload "+url;
    					RcpLogger.PRELOAD.traceDebugp(plugin, "doPreload", ex,fmt);
                    }
                }
            }
            return;
        }
        
        // Expects both ID lists to start empty, so that index i below picks the IDs created in
        // this iteration.
        for ( int i = 0; i < getPreloads().length; i++ ) {
        	String conversationId = XspBrowserWrapper.allocateConversationId();
        	_conversationIDs.add(conversationId);
        	
            // Compute the encoded session/conversation
            initSessionIDs();
            // initSessionIDs has just appended the session ID for this application at index i.
            String sessionID = _sessionIDs.get(i);
            
            // Compute the URL
            int port = WebContainerManager.getInstance().getPort();
            String url = scheme + "://" + server + ":" + port + "/" + "xsp" + "/"
            	+ getPreloads()[i];
            
            // Check if the session ID header is enabled
            boolean headerEnabled = com.ibm.commons.Platform.getInstance().isFeatureEnabled("disableHeaderSessionID");	//$NON-NLS-1$
            headerEnabled = !headerEnabled;

            String encodedSessionConversationID = RcpUtil.encodeSessionConversationIDs( sessionID, conversationId );

            // Append the session ID to the url if not null
            if(!headerEnabled) {
            	url = RcpUtil.appendSessionId(url,encodedSessionConversationID);
            }

            // Initialize the NSF paths and register the service for further use
           	String nsf = RcpUtil.extractNSFNameFromUrl(url);
			NSFService.registerSession(sessionID, nsf);

           	if(trace) {
           		System.out.println( "About to preload #" + i + " " + nsf ); //$NON-NLS-1$ //$NON-NLS-2$
           	}
            
            // Then preload
            try {
            	// The measured time covers connecting and reading the whole response; it is taken
            	// in finally, so a failed read is still logged with its time.
            	long start = System.currentTimeMillis();
	            URLConnection urlConnection = (new URL(url)).openConnection();
	            
	            if(headerEnabled) {
	            	urlConnection.setRequestProperty("X_SID", encodedSessionConversationID);  //$NON-NLS-1$
	            }
	            
	            InputStream is = urlConnection.getInputStream();
	            try {
		            StreamUtil.copyStream(is, new NullOutputStream());
	            } finally{
	            	long stop = System.currentTimeMillis();
            		if(RcpLogger.PRELOAD.isInfoEnabled()) {
    					String fmt = "Preloading NSF {0} module took {1}ms"; //$NON-NLS-1$
    					RcpLogger.PRELOAD.info(fmt, nsf, Long.toString(stop-start));
            		}
		           	if(trace) {
		           		String fmt = "Preloading NSF {0} module took {1}ms"; //$NON-NLS-1$
		           		String msg = StringUtil.format(fmt,nsf,Long.toString(stop-start));
		           		System.out.println( msg );
		           	}
	           	    is.close();
	            }
	            
            } catch(Exception ex) {
            	// Just trace the error
            	if(RcpLogger.PRELOAD.isTraceDebugEnabled()) {
						String fmt = "Failed to preload "+url;
					RcpLogger.PRELOAD.traceDebugp(plugin, "doPreload", ex,fmt);
                }
            }
        }
    }

	/**
	 * Looked up lazily on first use and kept; if no service is registered it stays null and the
	 * lookup is tried again on the next call.
	 */
	private IDispatcherService dispatcherService = null;
	public IDispatcherService getDispatcherService() {
		if(dispatcherService==null) {
			ServiceReference dispatcherServiceReference = bundleContext.getServiceReference(IDispatcherService.class.getName());
			// NPE check
			if(dispatcherServiceReference!=null) {
				dispatcherService = (IDispatcherService) bundleContext.getService(dispatcherServiceReference);
			}
		}
		return dispatcherService;
	}
}
