package com.ibm.jscript.debugger;

import com.ibm.designer.domino.debugger.IDebugSourcePart;
import com.ibm.jscript.debugger.internal.model.DOMDebugSourcePart;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.wst.sse.core.internal.text.JobSafeStructuredDocument;
import org.osgi.framework.Bundle;

/**
 * The main plugin class to be used in the desktop.
 */
public class JSDebuggerPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.jscript.debugger"; //$NON-NLS-1$
	private static final String PREFIX_LOGGER = "com.ibm.designer.debugger"; //$NON-NLS-1$
	private static final String PREFIX_LOGGER_THREADS = PREFIX_LOGGER+".threads"; //$NON-NLS-1$
	private static final String PREFIX_LOGGER_EVENTS = PREFIX_LOGGER+".events"; //$NON-NLS-1$
	private static final String PREFIX_LOGGER_CONNECTIONS = PREFIX_LOGGER+".connections"; //$NON-NLS-1$
	//The shared instance.
	private static JSDebuggerPlugin plugin;
    private static ImageRegistry fImageRegistry = null;
    private static HashMap<String,ImageDescriptor> fImageDescriptors = null;
	
	/**
	 * The constructor.
	 */
	public JSDebuggerPlugin() {
		super();
		plugin = this;
		// Adapters are registered when the plugin object is constructed, before any document can
		// be adapted. Without WST SSE core in the platform there are no structured documents to adapt.
		try {
			registerAdapters();
		} catch (LinkageError e) {
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static JSDebuggerPlugin getDefault() {
		return plugin;
	}

	private URL installURL = null;
	/**
	 * Return the URL used to install this plugin.
	 */
	public URL getPluginInstallURL() {
		// The bundle root URL is looked up once and cached; icon paths are resolved against it.
		if (installURL == null) {
			Bundle bundle= getBundle();
			installURL = bundle.getEntry("/");
		}
		return installURL;
	}

	/**
	 * Return the Logger for the JavaScript debugging. 
	 * 
	 * @param clazz Class name used to create a child log
	 */
	public static Logger getLogger(Class<?> clazz) {
	    // A null class falls back to the shared prefix logger, e.g.
	    // "com.ibm.designer.debugger.MyClass" or "com.ibm.designer.debugger".
	    String loggerName = clazz != null ? PREFIX_LOGGER+"."+clazz.getSimpleName() : PREFIX_LOGGER;
	    return Logger.getLogger(loggerName);
	}
	
	public static Logger getEventsLogger(Class<?> clazz) {
	    String loggerName = clazz != null ? PREFIX_LOGGER_EVENTS+"."+clazz.getSimpleName() : PREFIX_LOGGER_EVENTS;
	    return Logger.getLogger(loggerName);
	}
	
	public static Logger getThreadLogger(Class<?> clazz) {
	    String loggerName = clazz != null ? PREFIX_LOGGER_THREADS+"."+clazz.getSimpleName() : PREFIX_LOGGER_THREADS;
	    return Logger.getLogger(loggerName);
	}
	
	public static Logger getConnectionLogger(Class<?> clazz) {
	    String loggerName = clazz != null ? PREFIX_LOGGER_CONNECTIONS+"."+clazz.getSimpleName() : PREFIX_LOGGER_CONNECTIONS;
	    return Logger.getLogger(loggerName);
	}
	

    /**
     * Obtains the current Display. If a Workbench is available, its Display
     * is used; if that yields none, the default Display is returned.
     * 
     * @return The current Display
     */
    public static Display getDisplay() {
        Display display = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench != null)
            display = workbench.getDisplay();
        // Falls back to the default Display when the workbench has none.
        if (display == null)
            display = Display.getDefault();
        return display;
    }

    /**
     * Returns the shell of the active workbench window.
     * 
     * @return The active shell.
     */
    public static Shell getActiveWorkbenchShell() {
        // Throws NullPointerException when no workbench window is active, such as from a non-UI
        // thread.
        return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    }

    /**
     * Returns all instances of IWorkbenchParts in the IWorkbench with the
     * specified view ID, optionally restricted to those visible on screen
     * 
     * @param viewID
     *            viewID
     * @param visibleOnly
     *            to include only visible parts
     * @return an array of IWorkbenchParts with the specified ID
     */
    public static IWorkbenchPart[]
    getParts(String viewID, boolean visibleOnly) {
        List list = new ArrayList(5);
        IWorkbenchWindow[] windows = getWorkbenchWindows();
        for (int i = 0; i < windows.length; i++) {
            IWorkbenchPart[] parts = getParts(windows[i], viewID, visibleOnly);
            for (int j = 0; j < parts.length; j++) {
                list.add( parts[j] );
            }
        }
        // Parts are collected window by window, in the order the workbench returns its windows.
        return (IWorkbenchPart[]) list.toArray( new IWorkbenchPart[list.size()] );
    }

    /**
     * Returns all instances of IWorkbenchParts in given window with the
     * specified view ID, optionally restricted to those visible on screen
     * @param window containing the views
     * @param viewID viewID
     * @param visibleOnly to include only visible parts
     * @return an array of IWorkbenchParts with the specified ID
     */
    public static final IWorkbenchPart[]
    getParts( IWorkbenchWindow window, String viewID, boolean visibleOnly ) {
        List<IWorkbenchPart> list = new ArrayList<IWorkbenchPart>(5);
        IWorkbenchPage[] pages = window.getPages();
        if( pages != null ){
            for( int i = 0; i < pages.length; i++ ){
                IViewPart part = pages[i].findView( viewID );
                if( part != null ){
                    // With visibleOnly false, every page holding the view contributes it.
                    if( !visibleOnly || pages[i].isPartVisible( part ) ) {
                        list.add( part );
                    }
                }
            }
        }
        return list.toArray( new IWorkbenchPart[list.size()] );
    }

    /**
     * @return all workbench windows
     */
    public static final IWorkbenchWindow[] getWorkbenchWindows(){
        IWorkbenchWindow[] windows = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        if( workbench != null ){
            windows = workbench.getWorkbenchWindows();
        }
        // Callers can always iterate the result; it is empty rather than null.
        if( windows == null ){
            windows = new IWorkbenchWindow[0];
        }
        return windows;
    }
    /**
     * util tracing
     */
    private static boolean traceEnabled = false;
    private static boolean firstTime = true;
    private static DateFormat dateFormat = null;
    
	public static void trace(String prefix, String msg) {
		if (traceEnabled()) {
			// Trace lines go through logError, so they print to standard output, e.g. "10:15:30 AM
			// [prefix]:  msg".
			logError(new StringBuilder(dateFormat.format(new Date())).append(" [").append(prefix).append("]:  ").append(msg)
					.toString());
		}
	}
	
	public static void trace(Exception e) {
		if (traceEnabled()) {
			e.printStackTrace();
		}
	}
	public static boolean traceEnabled() {
		// The system property is read once, on the first call; changing it later has no effect on
		// tracing.
		if (firstTime) {
			firstTime = false;
			String value = System.getProperty("jsdebug.trace");
			if (value != null && value.toLowerCase().equals("true")) {
				traceEnabled = true;
				// The date format is only created when tracing is on, and trace() only formats
				// when traceEnabled() is true, so it is never used while null.
				dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
			}
		}
		return traceEnabled;
	}
	
	public static void logError(String msg) {
		System.out.println(msg);
	}	
	public static void logError(Exception e) {
		e.printStackTrace();
	}
	public Image getImage(String key) {
		return getImageRegistry().get(key);
	}
	public ImageRegistry getImageRegistry() {
		// Created lazily on first request and then shared, since the field is static.
		if (fImageRegistry == null) {
			createImageRegistry();
		}	
		return fImageRegistry;
	}
    public ImageRegistry createImageRegistry() {
        // The descriptor map is reset together with the registry, so both always hold the same
        // keys.
        fImageRegistry = new ImageRegistry(getDisplay());
        fImageDescriptors = new HashMap<String,ImageDescriptor>(5);
        declareImages();
        return fImageRegistry;
    }

    private void declareImages() {
		declareRegistryImage(JSDebuggerConstants.VARIABLE_ICON, JSDebuggerConstants.VARIABLE_ICON_PATH ); 
		declareRegistryImage(JSDebuggerConstants.VARIABLE_CHANGED_ICON, JSDebuggerConstants.VARIABLE_CHANGED_ICON_PATH ); 

		// The path doubles as the registry key, so callers look this icon up by its path string.
		declareRegistryImage( JSDebuggerConstants.ICON_STACK_SSJS, JSDebuggerConstants.ICON_STACK_SSJS);
    }

    private final void declareRegistryImage(String key, String path) {
        ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
        try {
            desc = ImageDescriptor.createFromURL(new URL(getPluginInstallURL(), path));
        } catch (MalformedURLException me) {
        	// keep the missing image descriptor
        }
        fImageRegistry.put(key, desc);
        fImageDescriptors.put(key, desc);
    }
    
    private void registerAdapters() {
		IAdapterFactory factory = new IAdapterFactory() {
			Map <JobSafeStructuredDocument,WeakReference<IDebugSourcePart>> map;
			
			{
				map = new WeakHashMap();				
			}
	
			public Class[] getAdapterList() {
				return new Class[] { IDebugSourcePart.class };
			}
	
			public Object getAdapter(Object adaptableObject, Class adapterType) {
				// Casting without a check relies on the factory being registered only for
				// JobSafeStructuredDocument below.
				JobSafeStructuredDocument sdoc = (JobSafeStructuredDocument) adaptableObject;
				
				// Every adaptation of the same document returns the same source part while that part
				// is in use. The part holds its document, so it is kept weakly: entries go once a
				// document is no longer referenced.
				IDebugSourcePart sourcePart = map.containsKey(sdoc) ? map.get(sdoc).get() : null;
				if (sourcePart != null) {
					return sourcePart;
				}
								
				sourcePart = new DOMDebugSourcePart(sdoc, "???", "???", "???"); 
				
				map.put(sdoc, new WeakReference<IDebugSourcePart>(sourcePart));
				return sourcePart;
			}
		};
		
		IAdapterManager manager = Platform.getAdapterManager();
		manager.registerAdapters(factory, JobSafeStructuredDocument.class);
	}    
}
