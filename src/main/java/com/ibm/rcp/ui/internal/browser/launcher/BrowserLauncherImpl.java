package com.ibm.rcp.ui.internal.browser.launcher;

import com.ibm.rcp.browser.service.AbstractExternalBrowserLauncher;
import com.ibm.rcp.browser.service.WebBrowser;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Browser launcher that opens URLs in an external browser.
 *
 */
public class BrowserLauncherImpl extends AbstractExternalBrowserLauncher {

    /**
     * Name of package this class lives in
     */
    private static final String _packageName = BrowserLauncherImpl.class
            .getPackage().getName();

    /**
     * Name of this class
     */
    private static final String _clazzName = BrowserLauncherImpl.class.getName();
    
    /**
     * Maps a browser view's secondary id to its view; static and not synchronized, so it should
     * only be touched from the UI thread.
     */
    static HashMap<String, APPBrowserView> viewMap = new HashMap<String, APPBrowserView>();
    
    public static final int STYLE_DEFAULT = 0;
    
    public static final int STYLE_INTERNAL = 2;
    
    private BrowserLauncherImpl() {
    }
   
    /**
     * Opens the given URL in the external browser.
     * 
     * @param uri
     *            String
     * @param type
     *            int
     * @param variables
     *            Map
     * @param page
     *            IWorkbenchPage
     * @return true
     * @exception Exception
     *                thrown if an exception occurred
     */
    public boolean run(String uri, int type, Map variables, IWorkbenchPage page)
            throws Exception {
        IWorkbenchWindow window = null;
        if (null != page){
            window = page.getWorkbenchWindow();
        }
        return run(uri, type, variables, window);
    }
    
    /**
     * Opens the given URL in the external browser.
     * 
     * @param uri
     *            String
     * @param style
     *            A style for this method.
     * @param variables
     *            Map
     * @param window
     *            IWorkbenchWindow
     * @return true
     * @exception Exception
     *                thrown if an exception occurred
     */
    public boolean run(String uri, int style, Map variables,
            IWorkbenchWindow window) throws Exception {
        // The style, variables and window are dropped here; every run overload ends in
        // goWithExternal.
        return run(uri, style, variables, window, 0);
    }    

    /**
     * Opens the given URL in the external browser.
     * 
     * @param uri
     *          String
     * @param style
     *          A style for this method.
     * @param variables
     *          Map
     * @param window
     *          IWorkbenchWindow
     * @param flags
     *          int
     * @return true
     * @exception Exception
     *          thrown if an exception occurred
     */
    public boolean run(String uri, int style, Map variables, IWorkbenchWindow window, int flags)
            throws Exception {
    	
		// Style, variables, window and flags are all ignored.
		return goWithExternal(uri);
    }
    
    
    /**
     * Opens the URL, or the home page if it is empty, in the external browser.
     * 
     * @param uri
     * @return always true; failures are logged
     */
    public boolean goWithExternal(String uri) {
    	// A null or empty URL is replaced by the configured home page before launching.
    	String url = checkUrl(uri);
		try {
			ExternalBrowser.getInstance().launch(url);
		} catch ( Exception e ) {
            BrowserLogging.logp(
                    Level.SEVERE,
                    _packageName,
                    _clazzName,
                    "goWithExternal",
                    BrowserAppNLS.browserApp_Error_BrowserLauncher_GoWithExternal);
		}
		// Returns true even when the launch failed, so callers cannot use the result to detect
		// errors.
		return true;
    }
    
    private String checkUrl(String uri) {
    	if (uri == null || uri.length() == 0) {
			uri = BrowserUtil.getHomePage();
		}
    	return uri;
    }
    
    private void initialUrl(String uri, Map variables) {
		if (uri == null || "".equals(uri)) { //$NON-NLS-1$
			variables.put("initialURL", "about:blank"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			variables.put("initialURL", uri); //$NON-NLS-1$
		}
    }
    
    /**
     * Get the instance of BrowserLauncherImpl
     * @return BrowserLauncherImpl
     */
    public static BrowserLauncherImpl getInstance() {
    	// Lazy singleton with no locking; two threads could each create one.
    	if (null == instance) {
    		instance = new BrowserLauncherImpl();
    	}
        return (BrowserLauncherImpl) instance;
    }
           
    /**
     * Opens the URL with the default style.
     * 
     * @param url
     *          String
     * @param window
     *          IWorkbenchWindow
     * @param flags
     *          int
     * @return the result of run, or false if an exception occurred
     */
    boolean launchURLasDefault(String url, IWorkbenchWindow window, int flags) {
        try {
            // With the current run chain this always returns true, so false is only reached
            // through an exception.
            return(run(url, STYLE_DEFAULT, null, window, flags));
        }
        catch(Exception e) {
            BrowserLogging.logp(
                    Level.SEVERE,
                    _packageName,
                    _clazzName,
                    "launchURLasDefault", //$NON-NLS-1$
                    BrowserAppNLS.browserApp_Error_LaunchEmbeddedBrowser,
                    new String[] { url });   
        }
        
        return false;
    }

    /**
     * Returns the WebBrowser widget in the View represented by the secondary id. 
     * 
     * @param secondaryId The secondary id of the browser view
     * @return The embedded web browser or null if no view is registered for the id
     */
	public WebBrowser getWebBrowserWidget( String secondaryId ) {
		// Blank or whitespace-only ids never match a registered view.
		if( secondaryId == null || secondaryId.trim().length() == 0 ) {
			return null;
		}
		
		APPBrowserView targetView = viewMap.get( secondaryId );
		if( targetView == null ) {
			return null;
		}

		return targetView.getWebBrowserWidget();
	}

	/**
	 * Set the Perspective Title of the Browser Window represented by a secondary id.
	 * 
	 * @param title
	 * @param secondaryId
	 */
    public void setPerspectiveTitle( String title , String secondaryId ) {
		if( secondaryId == null || secondaryId.trim().length() == 0 ) {
			return;
		}
		
		APPBrowserView targetView = viewMap.get( secondaryId );
		if( targetView == null ) {
			return;
		}
		else {
            try {
                
                // Access the workbench window and perspective switcher service
                IWorkbenchWindow workbenchWindow = targetView.getViewSite()
                        .getWorkbenchWindow();
                SwitcherService service = BrowserActivator.getDefault().getSwitcherService();
                if ( service == null ) {
                    return;
                }                    
                // Without a perspective on the view neither the part name nor the switcher text is
                // updated.
                IPerspectiveDescriptor pp = targetView.ppd;
                if ( pp != null ) {
                    try {
                        // Set the browser title in the view part as well 
                        // as for the perspective switcher bar title
                        targetView.setViewPartName( title );
                        // The part name is set before the switcher text, so a NullPointerException
                        // from the switcher still leaves the view renamed.
                        service.setText( workbenchWindow , pp , title );                        
                    }
                    catch(NullPointerException n) {
                        //do nothing
                    }
                }
            }
            catch(Exception e) {
                BrowserLogging.logp(
                        Level.SEVERE, 
                        _packageName, 
                        _clazzName, 
                        "setPerspectiveTitle", //$NON-NLS-1$
                        BrowserAppNLS.browserApp_Error_ActivePage);
            }	
		}
	}
}
