/*
 * Ties one embedded browser to the view and perspective that host it, for as long as that browser
 * lives. The constructor subscribes this object to four browser events. A request for a new window
 * opens another browser view through the switcher service. Title changes become the switcher tab's
 * text. A close tears everything down: it unsubscribes, closes the hosting perspective and drops
 * the view from BrowserLauncherImpl.viewMap. The perspective in pParent is shared by title
 * handling and disposal, and either one may fill it in lazily.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import com.ibm.rcp.ui.browser.EmbeddedBrowser;
import com.ibm.rcp.ui.browser.EmbeddedBrowserCloseWindowListener;
import com.ibm.rcp.ui.browser.EmbeddedBrowserDocumentCompleteEvent;
import com.ibm.rcp.ui.browser.EmbeddedBrowserDocumentCompleteListener;
import com.ibm.rcp.ui.browser.EmbeddedBrowserOpenWindowEvent;
import com.ibm.rcp.ui.browser.EmbeddedBrowserOpenWindowListener;
import com.ibm.rcp.ui.browser.EmbeddedBrowserTitleEvent;
import com.ibm.rcp.ui.browser.EmbeddedBrowserTitleListener;
import com.ibm.rcp.ui.browser.EmbeddedBrowserWindowEvent;
import com.ibm.rcp.ui.launcher.SwitcherGroupInfo;
import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.util.HashMap;
import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * This class manages the lifecycle of each instance of embedded browser widget in the
 * APPBrowserView's.
 * 
 */
public class BrowserInstanceListener implements EmbeddedBrowserOpenWindowListener, 
                                                EmbeddedBrowserCloseWindowListener, 
                                                EmbeddedBrowserDocumentCompleteListener, 
                                                EmbeddedBrowserTitleListener {
    
    /**
     * EmbeddedBrowser instance
     */
    private EmbeddedBrowser instance;
    
    /**
     * View of the browser instance
     */
    private IViewPart pView;
    
    /**
     * Perspective of the browser instance
     */
    private IPerspectiveDescriptor pParent;
    
    /**
     * Name of package this class lives in
     */
    private static final String _packageName = BrowserInstanceListener.class.getPackage().getName();

    /**
     * Name of this class
     */
    private static final String _clazzName = BrowserInstanceListener.class.getName();

    /**
     * Constructor
     * 
     * @param instance EmbeddedBrowser instance
     * @param pView IViewPart
     * @param pParent IPerspectiveDescriptor
     */
    public BrowserInstanceListener(EmbeddedBrowser instance, IViewPart pView, IPerspectiveDescriptor pParent) {        
        // The fields are stored even when instance is null, but in that case dispose later does
        // nothing, because it checks instance first.
        this.instance = instance;
        this.pView = pView;
        this.pParent = pParent;
        // Only a non-null browser gets the four subscriptions, and dispose removes exactly these
        // four.
        if ( instance != null ) {
            this.instance.addCloseWindowListener(this);
            this.instance.addDocumentCompleteListener(this);
            this.instance.addOpenWindowListener(this);
            this.instance.addTitleListener(this);
        }
    }
                
    /**
     * Dispose objects for this instance and release resources
     */
    private void dispose() {
    	// A null browser skips all cleanup, including closing the perspective and removing the
    	// viewMap entry.
    	if ( instance != null ) {
	    	try {
	    	    instance.removeCloseWindowListener( this );
	    	    instance.removeDocumentCompleteListener( this );
	    	    instance.removeOpenWindowListener( this );
	    	    instance.removeTitleListener( this );
	    	}
	        
	        catch ( Exception e ) {
	    		// A failure while unsubscribing is logged at FINEST only, and cleanup goes on to
	    		// close the perspective.
	    		BrowserLogging.logp(
	    				Level.FINEST,
	    				_packageName,
	    				_clazzName,
	    				"dispose", //$NON-NLS-1$
	    				"Web Browser already disposed",
	    				e);	            
	        }
	            	
        	try {
        		
        		// Close the perspective hosting this view
        		if ( pView != null ) {
        	        BrowserLogging.logp(
        	        				Level.FINER,
        	        				_packageName,
        	        				_clazzName,
        	        				"dispose", //$NON-NLS-1$
        	        				"Release browser window:" + pView.getTitle()); //$NON-NLS-1$
        	        
        			IViewSite viewSite = pView.getViewSite();
        			// If no title event ever recorded the perspective, the active page's current
        			// perspective is taken as the one hosting this view.
        			if ( pParent == null ) {
        				pParent = viewSite.getWorkbenchWindow().getActivePage().getPerspective();
        			}
        			
        			if ( viewSite != null ) {
        				IWorkbenchWindow workbenchWindow = viewSite.getWorkbenchWindow();
        				if ( workbenchWindow != null ) {
        					IWorkbenchPage activePage = workbenchWindow.getActivePage();
        					if ( activePage != null ) {
        						// The perspective is closed without saving its parts, and with
        						// closing the page allowed, so the browser's tab goes away without
        						// a save prompt.
        						activePage.closePerspective( pParent , false , true );
        					}
        				}
        			}
        				
    		        // Remove this secondary instance from the map
    		        BrowserLauncherImpl.viewMap.remove( pView.getViewSite().getSecondaryId() );
    		        
    		        // Set to null
        		    pView = null;
        		}
            }
        	
        	catch ( Exception e ) {
        		BrowserLogging.logp(
                		Level.FINEST,
                		_packageName,
                		_clazzName,
                		"dispose", //$NON-NLS-1$
                		"Dispose current perspective",
                		e);
            }
            // All three fields are cleared even after an exception, so a second call returns at
            // the instance check and does nothing.
            pView = null;
            instance = null;
            pParent = null;
    	}
    }

    /**
     * Handles OpenWindowEvent
     */
    public void onBeforeOpenWindow(EmbeddedBrowserOpenWindowEvent event) {
        // Open browser only if the browser View ID is provided
        String browserViewID = event.getBrowserViewID();
        // With no browser view ID nothing is opened and the event is never marked initialized.
        if(browserViewID != null) {        
            try {
                String secondaryID;
                IWorkbenchWindow workbenchWindow = pView.getViewSite().getWorkbenchWindow();
    
                SwitcherService service = BrowserActivator.getDefault().getSwitcherService();
                // Without a switcher service the request is silently dropped and the event stays
                // uninitialized.
                if(service != null) {
                    SwitcherParam switcherParam = new SwitcherParam(workbenchWindow);
                    SwitcherGroupInfo groupInfo = new SwitcherGroupInfo();
                    switcherParam.setGroupInfo( groupInfo );
                    // Every new window uses the same view ID; the secondary ID taken from the
                    // event is what keeps one browser view apart from another.
                    switcherParam.setViewId( "com.ibm.rcp.ui.browser.launcher.APPBrowserView" ); //$NON-NLS-1$
                    secondaryID = event.getBrowserViewID();
                    switcherParam.setSecondaryId(secondaryID);

                    switcherParam.setInput(new HashMap<String, String>());
                    String title = BrowserAppNLS.browserApp_DefaultTitle;
                    switcherParam.setTitle(title);             
                    switcherParam.setMode( 0 );  
                    SwitcherResult result = service.show(switcherParam);
                    // The event is marked initialized only after show returns without a
                    // PartInitException.
                    event.setInitialized(true);
                    
                    // Associate the browser icon with the underlying perspective in the switcher
                    // tab.
                    Image icon = BrowserUtil.getTabImage();
                    // When no tab image is available, the switcher tab keeps whatever icon it
                    // already has.
                    if ( icon != null ) {
                        service.setIcon( result.getWindow() , result.getPerspective() , icon );
                    }
                    
                    // This hooks the Edit menu only if the part that is active now is an
                    // APPBrowserView.
                    BrowserLauncherCommon.addEditMenuListener();
                }
            } catch (PartInitException e) {
    
                // The message gets a single empty-string parameter, and the caught exception
                // itself is not logged.
                BrowserLogging.logp(
                        Level.SEVERE,
                        _packageName,
                        _clazzName,
                        "BrowserInstanceListener::onBeforeOpenWindow", //$NON-NLS-1$
                        BrowserAppNLS.browserApp_Error_ShowNewBrowserWindow,
                        new String[]{""}); //$NON-NLS-1$
            }
        }
    }

    /**
     * Handles OpenWindowEvent
     */
    public void onAfterOpenWindow(EmbeddedBrowserWindowEvent event) {       
        //do nothing
    }

    /**
     * Handles CloseWindowEvent
     */
    public void close() {
    	// On win32 teardown happens inside the close callback itself; on other platforms it is
    	// deferred.
    	if ( "win32".equals( SWT.getPlatform() ) ) {
    		// On win32 dispose synchronously
    		dispose();
    	}
    	else {
	        // This runs on the current thread's Display, so close must be called on a UI thread;
	        // the dispose then happens once the browser's close handling has returned.
	        Display.getCurrent().asyncExec(
	            	new Runnable() {
	            		public void run() {
	            			dispose();
	            		}
	            	}
	            );
    	}
    }
    
    /**
     * Handles DocumentCompleteEvent
     */
    public void changed(EmbeddedBrowserDocumentCompleteEvent event) {
        
        //do nothing
    }

    /**
     * Handles TitleEvent
     */
    public void changed(EmbeddedBrowserTitleEvent event) {
        try {
            String title = event.getTitle();
            IWorkbenchWindow workbenchWindow = pView.getViewSite().getWorkbenchWindow();
            SwitcherService service = BrowserActivator.getDefault().getSwitcherService();        

            if(service != null) {
            	// The perspective is filled in lazily from the active page the first time a title
            	// arrives while this view is in that page's current perspective, and kept for
            	// later title and dispose calls.
            	if ( pParent == null ) {
            		IWorkbenchPage activePage = workbenchWindow.getActivePage();
            		IViewSite viewSite = pView.getViewSite();
            		if ( activePage.findViewReference( viewSite.getId(), viewSite.getSecondaryId() ) != null ) {
            			pParent = activePage.getPerspective();
            		}
            	}
            	// If this view is not in the active page's current perspective, the title is
            	// dropped and no tab text changes.
            	if ( pParent == null ) {
            		return;
            	}
            	// A NullPointerException from the switcher while setting the text is swallowed, so
            	// it never reaches the SEVERE log below.
            	try{
            		service.setText(workbenchWindow, pParent, title);
            	}catch(NullPointerException nullPointerException){
            	    //ignored
            	}
            }
        }
        catch(Exception e) {
            // Any other failure, for example a null pView after dispose, is logged at SEVERE
            // without the exception attached.
            BrowserLogging.logp(
                    Level.SEVERE, 
                    _packageName, 
                    _clazzName, 
                    "TitleChangeEvent", //$NON-NLS-1$
                    BrowserAppNLS.browserApp_Error_ActivePage);
        }
    }           
}
