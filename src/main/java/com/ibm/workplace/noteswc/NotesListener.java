package com.ibm.workplace.noteswc;

import com.ibm.rcp.propertybroker.PropertybrokerPlugin;
import com.ibm.rcp.propertybroker.property.Property;
import com.ibm.rcp.propertybroker.property.PropertyController;
import com.ibm.rcp.propertybroker.property.PropertyFactory;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.service.PropertyBroker;
import com.ibm.rcp.propertybroker.service.PropertyBrokerException;
import com.ibm.wkplc.helpadvisor.HelpAdvisor;
import com.ibm.wkplc.helpadvisor.HelpAdvisorFactory;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.pb.PropertyElement;
import com.ibm.workplace.noteswc.doclib.NotesAttachmentHandler;
import com.ibm.workplace.noteswc.im.INotesIMAdapter;
import com.ibm.workplace.noteswc.im.NotesIMCommunicator;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.listeners.PlatformShutdownListener;
import com.ibm.workplace.noteswc.menus.NotesMenuHandler;
import com.ibm.workplace.noteswc.statusbar.NotesStatusBarManager;
import com.ibm.workplace.noteswc.util.BatchJobScheduler;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;
import com.ibm.workplace.noteswc.views.NotesContextReader;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.Workbench;
import org.osgi.framework.Bundle;

/**
 * NotesListener receives the callbacks from the native Notes client for
 * events that WC needs to take action on.
 *
 */
public class NotesListener extends Thread
{
	
	/**
	 * display used to run work on the UI thread
	 */
	private static Display s_display = null;
	
	private static Set s_bookmarkExtensions = null;

	public static final String NOTES_VIEW_ID = "com.ibm.workplace.noteswc.views.NotesView"; //$NON-NLS-1$
	
	public static boolean s_notesExited = false;

	public static final int NOTES_PREF_THEME_API = 173;

	/**
	 * reference to the HelpAdvisor
	 */
	private static HelpAdvisor s_helpAdvisor = null;

    /**
     * Extension point for contexts
     */
    private static final String APP_CONTEXTS_EXTENSIONPOINT = "com.ibm.notes.client.appcontexts";

	private static Logger s_logger = NotesWcLogger.get();
	
	private static boolean versionCheck;
	
	private static String asyncJobName = NotesWcLogger.getResourceString("str.NotesListenerIPCAsyncJobName");
	private static String syncJobName = NotesWcLogger.getResourceString("str.NotesListenerIPCSyncJobName");
	
	/**
     * Contains view contexts and URLs that are staged for being launched when WC workbench is created.
     */
    private static Vector s_stagedContexts = new Vector();
	
	private static boolean hasStagedContextsRun = false;

	public NotesListener(String sTemp) {
		super(sTemp);
	}

	public void run()
	{
	    
		// Check the version on this thread before handing it over to native code
		versionCheck = NoteswcPlugin.getPreferredVersion() >= NOTES_PREF_THEME_API;

		// blocks in native code while Notes is running
		NotesNativeCalls.listen(NotesListener.class);
		//if executing comes here means native call to listen has returned
		
		s_notesExited = true;
	}
	/**
	 * Called from Native code
	 *
	 * @param hwndNative native window handle
	 * @param newTitle new window Title
	 * @return int
	 **/
    public static int changeTitle(int hwndNative, final String newTitle){
		if (s_logger.isLoggable(Level.FINER))
		  s_logger.entering(NotesListener.class.getName(), "changeTitle" + hwndNative ); //$NON-NLS-1$
	   final NotesView part =
						NotesView.getNotesView(hwndNative);
		if (part == null) { //we can't find this notes view in the hashtable
			if (s_logger.isLoggable(Level.FINEST))
				s_logger.finest("NotesListener::changeTitle:Could not find nativeHandle: "  //$NON-NLS-1$
						+ hwndNative + " in hashtable"); //$NON-NLS-1$
			// The view for this handle is not registered yet. Keep the title so it can be applied
			// once the view exists, and report -1 to native code.
			NotesView._viewTitles.put(new Integer(hwndNative), newTitle);
			return -1;
		}
		String currentTitle = part.getTitle();
        // Special bidi processing
        int globalTextDirection = NoteswcPluginUtil.getGlobalTextDirection();
        // A globalTextDirection of 4 skips all bidi handling. For the other values the stored
        // title may carry a leading embedding character that newTitle does not have.
        if(4 != globalTextDirection)
        {
            // BIDI
            // Some titles are prefixed with an embedding character to force the directionality
            // Check if it is required by the new title and update only if it is the case
            boolean isRefreshNeeded = false;
            // For direction 1 (prefix U+202B) and direction 2 (prefix U+202A), a title that
            // already starts with the matching mark is treated as needing a refresh. The mark is
            // then kept in the comparison below.
            if((1 == globalTextDirection && currentTitle.startsWith("\u202b")) || (2 == globalTextDirection && currentTitle.startsWith("\u202a")))
            {
                isRefreshNeeded = true;
            }
            // Check if new title doesn't require character to be prepended
            else if(3 == globalTextDirection)
            {
                // For direction 3, compare the first character of the enforced title with the
                // stored one. A different first character means enforcement would change the
                // title.
                String refreshedTitle = NoteswcPluginUtil.enforceBidiDirection(currentTitle, globalTextDirection);
                if(refreshedTitle.charAt(0) != currentTitle.charAt(0))
                {
                    isRefreshNeeded = true;
                }
            }
            
            // When no refresh is needed, drop the first character so that newTitle is compared
            // against the title without its embedding prefix.
            if(!isRefreshNeeded)
            {
                // suppress extra character
                currentTitle = currentTitle.substring(1);
            }
        }
        // When the title is unchanged, no UI job is scheduled.
        if (currentTitle.equals(newTitle)) {
		   return 0;
	    }
		// The title is changed in a UI job because this method runs on the native listener thread,
		// not the SWT thread.
		NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.changetitle.uijob")) { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				part.changeTitle(newTitle);
				return Status.OK_STATUS;
			}
		};
		uiJob.schedule();
	   return 0;
	}

	/**
	 * Called from Native code The main purpose of this method is to ensure that
	 * the Notes menus get drawn. When the view is not known, the menus are
	 * refreshed in a UIJob.
	 *
	 * @param hwndNative native window handle
	 * @return int
	 **/
	public static int refreshNotesMenu(final int hwndNative) {
		if (s_logger.isLoggable(Level.FINER)) {
			s_logger.entering("NotesListener", "refreshNotesMenus", "" + hwndNative);  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
		}
		
		final NotesView part = NotesView.getNotesView(hwndNative);

		if (part == null) { // we can't find this notes view in the hashtable
			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.finest("NotesListener::refreshNotesMenu:Could not find nativeHandle: '" //$NON-NLS-1$
						+ hwndNative + "' in hashtable"); //$NON-NLS-1$
			}

			// With no NotesView for the handle, the menus are refreshed by handle alone, with a
			// null view, on the UI thread.
			NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.menu.refreshnotification")) { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					NotesMenuHandler.getInstance().refreshMenus(hwndNative, null);
					return Status.OK_STATUS;
				}
			};
			uiJob.schedule();

			return 0;
		}
		// A known view refreshes its menu bar directly on the calling thread.
		part.refreshMenuBar();
		return 0;
	}

	/**
	 * When invoked, activates the view with a handle
	 * equivalent to the one passed in.
	 * 
	 * @param hwndNative native window handle
	 * @return int
	 */
	public static int activateNotesView(int hwndNative)
	{
		if (s_logger.isLoggable(Level.FINER))	{
			s_logger.entering("NotesListener", "activateNotesView", hwndNative + ""); //$NON-NLS-1$//$NON-NLS-2$
		}

		final NotesView part =  NotesView.getNotesView(hwndNative);
		
		if (part == null) {
			//we can't find this notes view in the hashtable
			if (s_logger.isLoggable(Level.FINEST))
				s_logger.finest("NotesListener::activateNotesView:Could not find nativeHandle: '" + hwndNative+"' in hashtable");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$

			// Nothing is scheduled for an unknown handle. Native code gets -1.
			return -1;
		} else {

			NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.view.activate")) { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					// The control is disposed once its tab is closed, so the part cannot be
					// brought to top.
					if (part.getNotesControl() != null)
					{
						if (part.getNotesControl().isDisposed()) {
							if (s_logger.isLoggable(Level.FINEST)) {
								s_logger.log(Level.FINEST, "We've already closed tab with perspective label: "  //$NON-NLS-1$
										+ part.getPartName() + " and can't bring it to top, so returning"); //$NON-NLS-1$ 
							}
							return Status.CANCEL_STATUS;
						}
					}
		            // Skip if the view must not activate its perspective now
					if (!part.canActivatePerspective())
					{
						return Status.CANCEL_STATUS;
					}
					
					String viewPerspId  = part.getPerspId();
					
					// A failed perspective switch also cancels the job, so the part is not
					// activated.
					if (!showPerspective(part, viewPerspId))
					{
						return Status.CANCEL_STATUS;
					}
					
					return Status.OK_STATUS;
				}
		
			};
			uiJob.schedule();		
		}
		return 0;
	}	
	
	/**
	 * Shows the perspective specified as viewPerspId over window that the IWorkbenchPart part is in.
	 * @param part
	 * @param viewPerspId
	 * @return false if the page is missing or the perspective could not be shown
	 */
	public static boolean showPerspective (IWorkbenchPart part, String viewPerspId)	
	{
		// Shows the part's perspective if it differs from the current one, then activates the part
		// on the resulting page. Returns false when there is no page or the switch throws
		// WorkbenchException.
		IWorkbenchPage page = part.getSite().getPage();
		if (page == null) // no active page, so no longer active
		{
			return false;
		}

		IPerspectiveDescriptor currentPerspDesc = page.getPerspective();
		// The perspective is switched only when both ids are known and they differ. Otherwise the
		// part is activated on its current page.
		if (currentPerspDesc != null && viewPerspId != null)
		{
			String currentPerspId = currentPerspDesc.getId();
			if (!viewPerspId.equals (currentPerspId))
			{
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = part.getSite().getWorkbenchWindow();
				try {
					// The page returned by showPerspective replaces the part's page, so activation
					// happens on the page now showing viewPerspId.
					page = workbench.showPerspective(viewPerspId, window);
				} catch (WorkbenchException e) {
					if (s_logger.isLoggable(Level.FINEST)) {
						s_logger.finest("Exception in activating perspective: " + e.getMessage()); //$NON-NLS-1$
					}
					return false;
				}				
			}
		}
		page.activate(part);
		
		return true;
	}

	
	// These are only accessed from synchronized methods
	private static boolean isDisposeNotesViewSync = false;
	private static BatchJobScheduler s_scheduler = null; // Lazy instantiation
	
	// Number of jobs per batch of the scheduler
	private static final int JOBS_BATCH_SIZE = 15;
	
    /**
     * Both methods are static synchronized on the class, so the flag is true only during this
     * nested call. It makes disposeNotesView close the view directly on the calling thread instead
     * of scheduling a UI job. The flag is reset after the call returns normally.
     */
    public synchronized static int disposeNotesViewSync (int hwndNative)
    {
        isDisposeNotesViewSync = true;
        int ret = disposeNotesView (hwndNative);
        isDisposeNotesViewSync = false;
        return ret;
    }
    
    
	/**
	 * Disposes a Notes View (more specifically a tab in workbench). If no Notes View
	 * is found for hwndNative, the java view associated with that handle is closed.
	 * 
	 * Depending on value of isDisposeNotesViewSync, the view is closed directly or
	 * a UI job to close the view is scheduled.
	 * 
	 * @param hwndNative native window handle
	 * @return int  0 if a view was closed or scheduled for closing, -1 if no view was found for the handle.
	 * 
	 */
	public synchronized static int disposeNotesView(int hwndNative)
	{
		// Removes or closes the view for a native handle. Returns 0 when a Notes view or Java view
		// was closed or scheduled to close. Returns -1 when neither exists, and the handle is then
		// recorded as invalid.
		if (s_logger.isLoggable(Level.FINER))
			s_logger.entering("NotesListener", "disposeNotesView", "The Hashtable contents: " + NotesView.getHandleTableCopy()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		final NotesView viewPart =  NotesView.getNotesView(hwndNative);

		if (viewPart == null)
		{ // we can't find this notes view in the hashtable
			if (s_logger.isLoggable(Level.FINEST))
				s_logger.finest("NotesListener::disposeNotesView:Could not find nativeHandle: '" + hwndNative+ "' in hashtable");//$NON-NLS-1$ //$NON-NLS-2$
			
			// this isn't the Notes client tab so dispose the java associated with this tab
			final IViewPart javaView = NotesMenuHandler.getInstance()
					.getJavaViewPart(hwndNative);
			if (javaView != null) {
				
				NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.view.dispose")) { //$NON-NLS-1$
					// This job overrides controlledRunInUIThread, not runInUIThread as the other
					// jobs in this class do.
					public IStatus controlledRunInUIThread(IProgressMonitor monitor) {

						NotesMenuHandler.getInstance().closeJavaViewPart(javaView);

						return Status.OK_STATUS;
					}

				};
				uiJob.schedule();				
				
				return 0;
			} 
			else{
				// remember the handle as invalid
				Integer hwnd  = new Integer(hwndNative);
				
				// The handle is added to _invalidWinHandles only once. The add itself runs under
				// the set's own lock.
				if(!NotesView._invalidWinHandles.contains(hwnd))
				{
					synchronized (NotesView._invalidWinHandles)
					{
						NotesView._invalidWinHandles.add(hwnd);
					}
				}

				return -1;
			}
		}
		
		// For composite applications, we do not release the handle
		if (viewPart != null && !viewPart.isCompApp())
		{
			viewPart.getNotesControl().setHandleNative(0);
			NotesView.removeNotesViewHandle(hwndNative);
		}
		// Direct close happens only under disposeNotesViewSync. Otherwise closing is deferred to a
		// UI job.
		if(isDisposeNotesViewSync)
		{
			viewPart.closeSelf();
		}
		else
		{
			disposeView(viewPart);
		}

		return 0;
	}

	/**
	 * Schedule a UI job to close the Notes View part
	 * 
	 * @param viewPart
	 */
	private static void disposeView(IWorkbenchPart viewPart) {

		final IWorkbenchPart part = viewPart;
		// Closing happens in a UI job, so this method returns before the part is closed.
		NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.view.dispose")) { //$NON-NLS-1$
			public IStatus controlledRunInUIThread(IProgressMonitor monitor) {

				((NotesView)part).closeSelf();

				return Status.OK_STATUS;
			}

		};
		uiJob.schedule();
	}

	/**
	 * Called from Native Code 
	 * Shows a Notes view for the given native handle.
	 * 
	 * @param hwndNative native window handle. 
	 *
	 * @return 0 if showing the view was scheduled,
	 * else -1 if there is an unexpected error
	 */
	static public int createNotesView(final int hwndNative) {		
		
		if (s_logger.isLoggable(Level.FINER)) {
			s_logger.entering("NotesListener", "createNotesView", hwndNative + ""); //$NON-NLS-1$//$NON-NLS-2$
		}
		// Builds a context that carries only the native handle, passing the handle both as an int
		// and as an Integer.
		NotesViewContext context = new NotesViewContext(hwndNative, new Integer(hwndNative));		
		try
		{
			showView(context);
		}
		catch (Exception e)
		{
    		if (s_logger.isLoggable(Level.FINEST))
    			s_logger.finest("NotesListener::createNotesView:Exception in showing NotesView: " + e.getMessage());  //$NON-NLS-1$
    		// Any exception from queuing the view, including one from a missing Display, is
    		// reported to native code as -1.
    		return -1;
		}

		return 0;
	}
	
	/*
	 * This method scans the staged Vector of view contexts and URLs
	 * and shows or opens each of them.
	 */
	public static void showStagedContexts()
	{		
		//Should only run once
		if (hasStagedContextsRun) return;
		
		NotesWcDefaultJob showContextsJob = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.startup.stagedcontexts")) {	//$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor)
            {
            	synchronized (s_stagedContexts)
            	{
	            	if(s_stagedContexts.size() > 0)
	            	{	            		
	            		Vector staged = new Vector(s_stagedContexts);
	            		for (Iterator i = staged.iterator();i.hasNext();){	    	            	
	            	    	try
	            	    	{
	            	    		Object next = i.next();
	            	    		// The staged queue holds two kinds of entries: NotesViewContext
	            	    		// objects, which are shown as views, and String URLs, which are
	            	    		// opened. Other entry types are ignored.
	            	    		if (next instanceof NotesViewContext)
	            	    		{
		            	    		com.ibm.workplace.noteswc.NotesViewContext context = (NotesViewContext)next;
		            	    		if (context != null)
		            	    		{
		            	    			showView(context);
		            	    		}
	            	    		}
	            	    		else if (next instanceof String)
	            	    		{
	            	    			String url = (String)next;
	            	    			if (url != null)
		            	    		{
	            	    				openNotesURL(url);
		            	    		}
	            	    		}
	            	    	}
	            	    	catch (Exception e)
	            	        {
	            	    		if (s_logger.isLoggable(Level.FINEST))
	            	    			s_logger.finest("NotesListener::handlePerspectiveOpened:Exception in showing NotesView: " + e.getMessage());  //$NON-NLS-1$
	            	        }
	            	    }
	            	    
	            		// The entries processed by the loop are removed after it. Entries that
	            		// failed are dropped along with the rest.
	            		s_stagedContexts.subList(0, staged.size()).clear();
	    			}
            	}
            	return Status.OK_STATUS;
            }
		};
		showContextsJob.schedule();
		hasStagedContextsRun = true;
	}



/**
 *  Method createNotesView(int hwndNative, byte[] buf) is called from within the Notes client.
 *	
 *	Creates a Notes UI widget/view in WC workbench suitable to show a page in the "context".
 *	See <code>com.ibm.workplace.noteswc.NotesViewContext</code> on context usage
 * 
 * @param hwndNative The native handle of the view
 * @param  xmlContextInfo bytearray representing information in form of XML
 * @return Returns 0 if everything went OK. Note that displaying the specific Notes page with the provided xmlContextInfo
 * happens asynchronously
 * 
 */
	static public int createNotesView (int hwndNative, byte[] xmlContextInfo)
	{
        // Parses the XML context and shows or stages the view. Returns -1 when parsing is disabled
        // by the version check, when the bytes are null, or when parsing fails. In all three cases
        // no view is created.
        int SUCCESS = 0;
        int FAILURE = -1;
        
        if(s_logger.isLoggable(Level.FINEST))
        	s_logger.finest( "Entered createNotesView() with hwndNative: " + hwndNative + ", byte[] contextInfo: " + xmlContextInfo);  //$NON-NLS-1$  //$NON-NLS-2$
        
		if(PerformanceDataLogger.getInstance().isEnabled())
		{
			PerformanceDataLogger.getInstance().log("Entered createNotesView() with hwnd: " + hwndNative + " at: " + System.currentTimeMillis()); //$NON-NLS-1$ //$NON-NLS-2$
			PerformanceDataLogger.getInstance().logSeparator();
		}
		
        Object viewContext = null;
        
        // XML is parsed only when versionCheck, computed in run(), is true.
        if (versionCheck && xmlContextInfo != null)
        {   		    		    			
    		try {
    			
				NotesContextReader contextReader = new NotesContextReader(new ByteArrayInputStream(xmlContextInfo));
				contextReader.Parse();
				viewContext = contextReader.getResultObject();
				
			} catch (ParserException e) {
				if(s_logger.isLoggable(Level.WARNING))
	    		{
					s_logger.log(Level.WARNING, NotesWcLogger.getResourceString("warn.notes.listener.createnotestview.invalid") + " :", e); //$NON-NLS-1$ //$NON-NLS-2$
	    		}
			}
        }   	
    	
    	// Unlike the String overload, a missing context is not replaced with a default, so the
    	// call fails.
    	if(viewContext == null)
    	{
    		return FAILURE;
    	}
    	
        // test if WC workbench is running or not before proceeding
    	if (((Workbench)PlatformUI.getWorkbench()).isStarting()){
        	//Do not create View. Stage it until the workbench has started
        	synchronized (s_stagedContexts) {
	    		s_stagedContexts.add(viewContext);  
	    		if(s_logger.isLoggable(Level.FINE))
	    			s_logger.log(Level.FINE, "Staging this request as platform is still starting: hwnd = " + hwndNative); //$NON-NLS-1$
			}        	
        	return SUCCESS; //return success because workbench may not be accessible to present Error MsgDlg
    	}
		
    	try
        {
			// The parsed result is cast here. A result of another type throws ClassCastException,
			// which is caught below and returned as -1.
			showView((NotesViewContext)viewContext);
            
        }
        catch (Exception e)
        {
    		if (s_logger.isLoggable(Level.FINEST))
    			s_logger.finest("NotesListener::createNotesView:Exception in showing NotesView: " + e.getMessage());  //$NON-NLS-1$
    		return FAILURE;
        }
		
		return SUCCESS;
	}

	/**
	 * Shows a Notes view for the given context.
	 * 
	 * @param viewContext a <code>NotesViewContext</code>
	 * @return 0 if showing the view was scheduled, -1 otherwise
	 */
	static public int createNotesView (Object viewContext)
	{
        // Returns -1 if viewContext is not a NotesViewContext, because the cast throws inside the
        // try.
        int SUCCESS = 0;
        int FAILURE = -1;
        
        try
        {
            showView((NotesViewContext)viewContext);
        }
        catch (Exception e)
        {
    		if (s_logger.isLoggable(Level.FINEST))
    			s_logger.finest("NotesListener::createNotesView:Exception in showing NotesView: " + e.getMessage());  //$NON-NLS-1$
    		return FAILURE;
        }
		
		return SUCCESS;
	}
	
	/**
	 * 	Method <code>createNotesView (int hwndNative, String url, String info)</code> is called 
	 * only from within the Notes client.
	 *	
	 * @param hwndNative The native handle of the view
	 * @param url URL used when info does not hold a valid context
	 * @param  info string representing NotesViewContext in form of XML, or the title
	 * 	
	*/	
	
	static public int createNotesView (int hwndNative, String url, String info)
	{
            
        int SUCCESS = 0;
        int FAILURE = -1;
        
        if(s_logger.isLoggable(Level.FINEST))
        	s_logger.finest( "Entered createNotesView() with hwndNative: " + hwndNative + ", URL: " + url + " and information: " + info);  //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
        
		if(PerformanceDataLogger.getInstance().isEnabled())
		{
			PerformanceDataLogger.getInstance().log("Entered createNotesView() with hwnd: " + hwndNative + " at: " + System.currentTimeMillis()); //$NON-NLS-1$ //$NON-NLS-2$
			PerformanceDataLogger.getInstance().logSeparator();
		}
		
        Object viewContext = null;
        
        if (versionCheck && info != null)
        {   		    		    			
    		try {
    			
				// info is encoded as UTF-8 before parsing. An info that is not context XML fails
				// to parse and falls through to the default below.
				NotesContextReader contextReader = new NotesContextReader(new ByteArrayInputStream(info.getBytes("UTF-8"))); //$NON-NLS-1$
				contextReader.Parse();
				viewContext = contextReader.getResultObject();
				
			} catch (UnsupportedEncodingException e) {
				if(s_logger.isLoggable(Level.WARNING))
	    		{
					s_logger.log(Level.WARNING, NotesWcLogger.getResourceString("warn.notes.listener.createnotestview.invalid") + " :", e); //$NON-NLS-1$ //$NON-NLS-2$
	    		}
			} catch (ParserException e) {
				if(s_logger.isLoggable(Level.WARNING))
	    		{
					s_logger.log(Level.WARNING, NotesWcLogger.getResourceString("warn.notes.listener.createnotestview.invalid") + " :", e); //$NON-NLS-1$ //$NON-NLS-2$
	    		}
			}
        }   	
    	
    	// When there is no usable parsed context, a context is built from the handle, the URL and
    	// info, with info used as the title. This overload therefore never fails for lack of a
    	// context.
    	if(viewContext == null || !(viewContext instanceof NotesViewContext))
    	{
    		NotesViewContext context = new NotesViewContext();
    		context.setHandleNotesNative(hwndNative);
    		context.setTitle(info);
    		context.setUrl(url);
    		viewContext = context;
    	}
		
    	// test if WC workbench is running or not before proceeding
    	if (((Workbench)PlatformUI.getWorkbench()).isStarting()){
    		
        	//Do not create View. Stage it until the workbench has started
        	synchronized (s_stagedContexts) {
	    		// Staged like the byte[] overload, but without the FINE log entry.
	    		s_stagedContexts.add(viewContext);    			
			}
        	
        	return SUCCESS; //return success because workbench may not be accessible to present Error MsgDlg
    	}
    	
        try
        {
            showView((NotesViewContext)viewContext);
        }
        catch (Exception e)
        {
    		if (s_logger.isLoggable(Level.FINEST))
    			s_logger.finest("NotesListener::createNotesView:Exception in showing NotesView: " + e.getMessage());  //$NON-NLS-1$
    		return FAILURE;
        }
		
		return SUCCESS;
	}		
	

	/**
	 * Show a Notes view
	 * @param viewContext
	 * @throws Exception
	 */
     private static void showView(final NotesViewContext viewContext) throws Exception {    	 
        
        // showView only queues the work with asyncExec. The view is shown later on the UI thread,
        // so callers report success before it appears. A null Display surfaces here as an
        // exception, which callers turn into -1.
        Runnable runnable = new ShowViewRunnable(viewContext);
        
        try  
        {
        	getDisplay().asyncExec(runnable);
        }
        catch(Exception ex)  
        {	
        	throw ex;
        }
    }

	/**
	 * Updates Notes status bar controls through the use of events passed from native code
	 * @param statusBarCtrlId StatusBar Control ID
	 * @param statusBarCtrlValue StatusBar Control Value
	 * @param statusMsg StatusBar Control message
	 * Called by Notes
	 */
	static public int updateStatusControl(int statusBarCtrlId,
			int statusBarCtrlValue, String statusMsg) 
	{
		NotesStatusBarManager.updateNotesStatusControls(statusBarCtrlId,
				statusBarCtrlValue, statusMsg);

		return 0;
	}

	/**
	 * Updates Notes status bar controls through the use of events passed from native code with the extra hwnd added
	 * @param statusBarCtrlId StatusBar Control ID
	 * @param statusBarCtrlValue StatusBar Control Value
	 * @param statusMsg StatusBar Control message
	 * @param hwnd parent of the hwnd on which the event was raised.  For example, a notesapplicationwindow handle.
	 * Called by Notes
	 */
	static public int updateStatusControlWithHandle(int statusBarCtrlId,
			int statusBarCtrlValue, String statusMsg, int hwnd)
	{
		NotesStatusBarManager.updateNotesStatusControls(statusBarCtrlId,
				statusBarCtrlValue, statusMsg, hwnd);
		return 0;
	}

	/**
	 * Called from native; dispatches the request in a background job.
	 * 
	 * @param requestType
	 * @param refData
	 * @param xmlrequest
	 */
	static public int getDataFromJava (int requestType, byte[] refData, byte[] xmlrequest)
	{
		if (s_logger.isLoggable(Level.FINE))
		{
			s_logger.fine(" Request recieved - getDataFromJava ==  /nRequestType = " //$NON-NLS-1$
				+ requestType + "/n" //$NON-NLS-1$
				+ " RefData == " + refData + "/n" //$NON-NLS-1$ //$NON-NLS-2$
				+ " xmlrequest == " + xmlrequest); //$NON-NLS-1$
		}

		//run this in a background job/thread
        NotesWcDefaultJob job = new NotesWcDefaultJob(syncJobName + requestType +")") //$NON-NLS-1$
        {
            protected IStatus run(IProgressMonitor monitor)
            {
        		NotesDispatcherService.sendEvent (requestType, refData, xmlrequest);
        		
        		return Status.OK_STATUS;
            }
        };
        
        // Jobs for the same requestType run one at a time, in scheduling order. Different types
        // may run in parallel.
        job.setRule(new EventDispatchRule (requestType));
        job.schedule();
        return 0;

	}
	
	/**
	 * Dispatches the request in a UI job.
	 * 
	 * @param requestType
	 * @param refData
	 * @param xmlrequest
	 */
	static public int getDataFromJavaUI (int requestType, byte[] refData, byte[] xmlrequest)
	{
		if (s_logger.isLoggable(Level.FINE))
		{
			s_logger.fine(" Request recieved - getDataFromJavaUI ==  /nRequestType = " //$NON-NLS-1$
				+ requestType + "/n" //$NON-NLS-1$
				+ " RefData == " + refData + "/n" //$NON-NLS-1$ //$NON-NLS-2$
				+ " xmlrequest == " + xmlrequest); //$NON-NLS-1$
		}

		// This UI job has no rule. UI jobs already run one after another on the display thread.
		NotesWcDefaultUIJob job = new NotesWcDefaultUIJob(syncJobName + requestType +")") //$NON-NLS-1$
        {
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
            	NotesDispatcherService.sendEvent (requestType, refData, xmlrequest);
            	
        		return Status.OK_STATUS;
            }
        };
        job.schedule();
		
        return 0;
	}
	
	/**
	 * Dispatches the request synchronously on the calling thread.
	 */
	static public int getDataFromJavaUISync (int requestType, byte[] refData, byte[] xmlrequest)
	{
		if (s_logger.isLoggable(Level.FINE))
		{
			s_logger.fine(" Request recieved - getDataFromJavaUISync ==  /nRequestType = " //$NON-NLS-1$
				+ requestType + "/n" //$NON-NLS-1$
				+ " RefData == " + refData + "/n" //$NON-NLS-1$ //$NON-NLS-2$
				+ " xmlrequest == " + xmlrequest); //$NON-NLS-1$
		}

		// Dispatches on the calling native thread, so native code waits until sendEvent returns.
		NotesDispatcherService.sendEvent (requestType, refData, xmlrequest);
			
		return 0;
	}

	/**
	 * Called from native code to start progress for a statusbar control
	 * @param progBarId Progress Bar Id
	 * @param progBarRange Progress Bar Range
	 *  Called by Notes
	 */
	static public int startProgress(final int progBarId, final int progBarRange)
	{
		   NotesStatusBarManager.startProgress(progBarId, progBarRange);
		   return 0;
	}
	/**
	 * Called from native code to set progress for a statusbar progress bar
	 * @param progBarId Progress Bar Id
	 * @param progValue Progress Bar Value
	 * Called by Notes
	 */
	static public int setProgressValue(final int progBarId, final int progValue)
	{
           NotesStatusBarManager.setProgressValue(progBarId, progValue);
		   return 0;
	}

	/**
	 * Called from native code to stop a progress bar
	 * @param progBarId Progress Bar Id
	 * Called by Notes
	 */
	static public int stopProgress(final int progBarId)
	{
		NotesStatusBarManager.stopProgress(progBarId);
		return 0;
	}
	
    /**
     * Native listen method.
     */	
	static final native int listen();
	
	/**
	 * @return the Display used to run UI work
	 */
	public static Display getDisplay() {
		return s_display;
	}
	
    /**
     * Sets the Display.
     * @param display
     * 
     */
	public static void setDisplay(Display display) {
		s_display = display;
	}
	
	public static int refreshBookmarks()
	{
	      int returnCode = -1;
	      // Calls refreshBookmarks on every notesInitAdapter. The result is -1 whether or not
	      // adapters ran.
	      if (getBookmarkExtensions() != null) {
	          for (Iterator i = getBookmarkExtensions().iterator(); i.hasNext(); ) {
	              INotesInitAdapter BMExt = (INotesInitAdapter) i.next();
	              BMExt.refreshBookmarks();
	          }
	      }
	      return returnCode;
	}
	private static Set getBookmarkExtensions()
	{
	      // The adapters are created once and cached. If the extension point is missing, the set
	      // stays null and the lookup is repeated on each call.
	      if (s_bookmarkExtensions == null) {
	          INotesInitAdapter notesAdapter = null;
	          IExtensionPoint extPoint =
	            Platform.getExtensionRegistry().getExtensionPoint("com.ibm.notes.client", //$NON-NLS-1$
	                                                              "notesInitAdapter"); //$NON-NLS-1$
	          if (extPoint != null) {
	              // keep in mind multiplicity of 0
	              s_bookmarkExtensions = new HashSet(2);
	    
	              IExtension[] extensions = extPoint.getExtensions();
	              // For each extension ...
	              for (int i = 0; i < extensions.length; i++) {
	                  IExtension ext = extensions[i];
	                  IConfigurationElement[] config = ext.getConfigurationElements();
	                  // For each config element
	                  for (int j = 0; j < config.length; j++) {
	                      // create the adapter class given in this config element
	                      try {
	                          notesAdapter = (INotesInitAdapter) config[j].createExecutableExtension("class"); //$NON-NLS-1$
	                          // hold on to instance here for later use
	                          s_bookmarkExtensions.add(notesAdapter);
	                      } catch (CoreException ce) {
	                          if (s_logger.isLoggable(Level.FINEST))
	                        	  s_logger.finest("NotesListener::refreshBookmarks():Exception in getting ExecutableExtension :" +ce.getMessage()); //$NON-NLS-1$
	                      }
	                  }
	              }
	          }
	      }
	      return s_bookmarkExtensions;
	}
	
	
    /**
     * synchronized so that concurrent callers share a single scheduler. Each batch of the
     * scheduler holds JOBS_BATCH_SIZE (15) jobs.
     */
    private static synchronized BatchJobScheduler getJobScheduler ()
    {
        if (s_scheduler == null)
        {
            s_scheduler = new BatchJobScheduler (JOBS_BATCH_SIZE);
        }
        
        return s_scheduler;
    }
    
    
    /**
     * Asks all IM extensions of NoteswcPlugin for the awareness status in a background job. <br/>
     * 
     * @param emailName name of the person. <br/>
     * @param isInternetName whether the name is an internet name. <br/> 
     * @returns 0 <br/> 
     */
    public static int getIMAwarenessStatus (String emailName, boolean isInternetName) {
        
        int returnCode = 0;
        
        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.im.getawareness")) //$NON-NLS-1$
        {
            protected IStatus run (IProgressMonitor monitor)
            {                
                if (NoteswcPlugin.getIMExtensions() != null) {
                    for (Iterator i = NoteswcPlugin.getIMExtensions().iterator(); i.hasNext(); ) {
                        INotesIMAdapter IMExt = (INotesIMAdapter) i.next();
                        IMExt.getIMAwarenessStatus(emailName, isInternetName);
                    }
                }
                
                return Status.OK_STATUS;
            }
        };
        
        // Awareness jobs take their rule from the scheduler's pool, which limits how many of them
        // can run at once. The chat and contact-list jobs below have no rule.
        ISchedulingRule rule = getJobScheduler().getPooledRule();
        job.setRule(rule);
        job.schedule();
        return returnCode;
    }
    
    public static int initiateChat (String emailName, boolean isInternetName) {
        
        int returnCode = 0;
        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.im.initiatechat")) //$NON-NLS-1$
        {
            protected IStatus run (IProgressMonitor monitor)
            {
                if (NoteswcPlugin.getIMExtensions() != null) {
                    for (Iterator i = NoteswcPlugin.getIMExtensions().iterator(); i.hasNext(); ) {
                        INotesIMAdapter IMExt = (INotesIMAdapter) i.next();
                        IMExt.initiateChat(emailName, isInternetName);
                    }
                }
                
                return Status.OK_STATUS;
            }
        };

        job.schedule();
        return returnCode;        
    }
    
    public static int initiateChatWithAll (Object[] names) {
        int returnCode = 0;
        
        // A null or empty name list returns -1 before any job is scheduled.
        if (names == null || names.length == 0) {
            return -1;
        }
        
        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.im.initiatechatwithall")) //$NON-NLS-1$
        {
            protected IStatus run (IProgressMonitor monitor)
            {
                if (NoteswcPlugin.getIMExtensions() != null) {
                    for (Iterator i = NoteswcPlugin.getIMExtensions().iterator(); i.hasNext(); ) {
                        INotesIMAdapter IMExt = (INotesIMAdapter) i.next();
                        IMExt.initiateChatWithAll(names);
                    }
                }
                
                return Status.OK_STATUS;
            }
        };
        
        job.schedule();
        return returnCode;
    }

    public static int addToIMContactList (String emailName, boolean isInternetName) {
        int returnCode = 0;
        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.im.addcontact")) //$NON-NLS-1$
        {
            protected IStatus run (IProgressMonitor monitor)
            {
                
                if (NoteswcPlugin.getIMExtensions() != null) {
                    for (Iterator i = NoteswcPlugin.getIMExtensions().iterator(); i.hasNext(); ) {
                        INotesIMAdapter IMExt = (INotesIMAdapter) i.next();
                        IMExt.addToIMContactList(emailName, isInternetName);
                    }
                }
                
                return Status.OK_STATUS;
            }
        };
        job.schedule();
        return returnCode;
        
    }
    
    public static int getIMLoginStatus() {
        runIMLoginStatusJob();  
        return 0;
    }
    
    public static int  addToDocLibrary (String uniqueId, String fileName, boolean bOpen)
    {
        int added = NotesAttachmentHandler.getInstance().addToDocLibrary(uniqueId, fileName, bOpen);

        return added;
    }
    
   public static int saveToDocumentLibrary(String uniqueId, String tmpFilePath, boolean bSaved)
    {
        int saved = NotesAttachmentHandler.getInstance().saveToDocLibrary(uniqueId, tmpFilePath, bSaved);
        return saved;
    }
    
    public static int attachFromDocLibrary(String[] fileData)
    {
        int done = NotesAttachmentHandler.getInstance().attachFromDocLib(fileData);
               
        return done;
    }
    
    // Return 0 if having external attach handler, return -1 explicitly otherwise
    public static int isExternalAttachHandler()
    {
        // There is no external attach handler, so this always answers -1.
        return -1;
    }
    
    // Return 0 if having external save handler, return -1 explicitly otherwise
    public static int isExternalSaveHandler()
    {
        // There is no external save handler, so this always answers -1.
        return -1;
    }
    
	/**
	 * Notifying WC Workbench that Notes has just became dirty or dirty flag cleared.
	 * 
	 * If the view is not known yet, the dirty state of the handle is remembered.
	 * 
	 * @param hwndNative handle which identifies real or fake Notes View
	 * @param isDirty true if Notes document / view is dirty already, and false if not
	 * 
	 * @return 0 for success and -1 if the view was not found
    */		
	static public int setNotesViewModified (int hwndNative, boolean isDirty)
	{
		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest("Entered setNotesViewModified method with hwndNative: " + hwndNative+ " and isDirty boolean: " + isDirty);  //$NON-NLS-1$  //$NON-NLS-2$
		final NotesView viewPart =  NotesView.getNotesView(hwndNative);

		if (viewPart == null) {
			//we can't find this notes view in the hashtable
			if (s_logger.isLoggable(Level.FINEST))
				s_logger.finest("NotesListener::setNotesViewModified:Could not find nativeHandle: '" + hwndNative+"' in hashtable"); //$NON-NLS-1$ //$NON-NLS-2$

			// For an unknown handle, the dirty state is recorded against the handle in
			// _dirtyWinHandles, while native code still gets -1.
			if(isDirty)
				NotesView._dirtyWinHandles.add(new Integer(hwndNative));
			else
				NotesView._dirtyWinHandles.remove(new Integer(hwndNative));
			return -1;
		}
		else {
			if (viewPart != null) {
                viewPart.setDirty(isDirty);
            }			
	    return 0;
		}
	}

	/**
	 * called from Notes Native Code
	 * 
	 * @param hwndNative native handle the URL is changing for.
	 * @param newURL 
	 * @return integer  0 if the URL was changed, -1 if the view was not found or the url is empty.
	 * 
	 */
	public static int changeNotesURL (int hwndNative, final String newURL)
	{
	    if (s_logger.isLoggable(Level.FINEST))
	    {
	        s_logger.finest("Entered changeNotesURL with url: " + newURL); //$NON-NLS-1$
	    }
	    final NotesView notesView = NotesView.getNotesView (hwndNative);
	    // A URL that is only whitespace is rejected like null or empty.
	    if (notesView == null || newURL == null || newURL.trim().equals("")) //$NON-NLS-1$
	    {
		if (s_logger.isLoggable(Level.FINEST))
		{
		    s_logger.finest("NotesListener:: Couldn't find nativeHandle: " + hwndNative + " Or url is invalid: " + newURL); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return -1;
	    }
	    // syncExec blocks this native thread until the view has changed its URL on the UI thread.
	    getDisplay().syncExec (new Runnable () {
	        public void run()
	        {
	            notesView.changeNotesURL (newURL);
	        }
	    });
	    
	    return 0;
		
	}
	

	/**
	 * Called from Notes Native code. 
	 * Closes the visible Notes windows of WC workbench.
	 * 
	 * If Notes closes it saves a static flag
	 * */
	static public int notesExited()
	{
	    NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.notifyexit")) { //$NON-NLS-1$
	        public IStatus runInUIThread(IProgressMonitor monitor)
	        {   
		        final IWorkbench workbench = PlatformUI.getWorkbench();
		        // The flag is set when the UI job runs, not when Notes calls in, so it stays false
		        // until the job executes.
		        s_notesExited = true;  
		        
		        /**
		         * We don't exit the workbench.  We close all the Notes windows.
		         */
		        IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
		    	if(windows == null){
		    		return Status.OK_STATUS;
		    	}
		    	
		    	/*
		    	 * We only want to close the Notes window and nothing else. 
		    	 * So we have to determine Notes windows through usage of a property value.
		    	 */
		    	for(int i=0; i<windows.length; i++){
		    		if(windows[i] != null){
		    			Shell shell = windows[i].getShell();
		    			
		    			// the shell may already be disposed or hidden
		    			if(shell == null || shell.isDisposed() || !shell.isVisible()){
		    				continue;
		    			}
		    			String value = (String)shell.getData("com.ibm.rcp.platform.PersonalityId"); //$NON-NLS-1$
		    			// Determine the Personality ID value
		    			// for each possible type of shell
		    			if(("com.ibm.rcp.platform.personality".equals(value)) //$NON-NLS-1$
		    					||("com.ibm.designer.domino.personality".equals(value))){ //$NON-NLS-1$
		    				shell.close();
		    			}
		    		}
		    	}		    	
		        
		        return Status.OK_STATUS;
			  }
	    };
	    // SHORT priority lets the exit handling run ahead of longer queued jobs.
	    uiJob.setPriority(Job.SHORT);
	    uiJob.schedule();
	    
	    return 0;
	}

	/**
	 * called from Notes native code
	 * 
	 * @return 0
	 * 
	 */
	public static int notesRestarted ()
	{
	    NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.notifyrestart")) { //$NON-NLS-1$
	        public IStatus runInUIThread(IProgressMonitor monitor)
	        {   
		        // Clears the flag set by notesExited or by the end of run().
		        if (s_notesExited) {
                    s_notesExited = false;
                }
		        
		        return Status.OK_STATUS;
			  }
	    };
	    uiJob.setPriority(Job.SHORT);
	    uiJob.schedule();
	    
	    return 0;
	}
	
	
	
	/**
	 * called from Notes native code
	 * 
	 * @param isLoggedOut
	 *            
	 * @return integer 
	 *         
	 */	
	public static int setNotesLoggedOut (final boolean isLoggedOut)
	{
		if (s_logger.isLoggable(Level.FINEST)) {
			s_logger.finest("Notes is logged out? " + isLoggedOut); //$NON-NLS-1$
		}
		
		NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.notifylogout")) { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				NotesLogoutHandler.fireNotesLoggedOut(isLoggedOut);
				return Status.OK_STATUS;
			}
		};
		uiJob.schedule();
		
		return 0;
	}
	
	/**
	 * Close and ShutDown WC Workbench when bshutdown is true
	 * @param bshutdown
	 * @return 0
	 * 
	 */	
	public static int proceedWorkbenchShutdown(boolean bshutdown){
		// Nothing happens when bshutdown is false. 0 is returned either way.
		if(bshutdown)
		{
			NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob("ProceedWkbShutdown") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					PlatformShutdownListener.getInstance().closeAndShutdown(null);
					return Status.OK_STATUS;
				}
			};
			uiJob.schedule();

		}
		return 0;
	}
	
	/**
	 * called from Notes native code
	 * 
	 * @param bUseIM
	 *            
	 * @return integer 
	 *         
	 */	
	public static int setUseWCTIM (final boolean bUseIM) {
	    if (s_logger.isLoggable(Level.FINEST)) {
	        s_logger.finest("Entered setUseWMCIM with bUseIM: " + bUseIM); //$NON-NLS-1$
	    }
	    
	    // Enabling IM triggers a login job. Disabling it clears awareness listeners on every IM
	    // adapter, on the calling thread.
	    if (bUseIM) {
	        runIMLoginStatusJob();
	    } else {
	        if (NoteswcPlugin.getIMExtensions() != null) {
	            for (Iterator i = NoteswcPlugin.getIMExtensions().iterator(); i.hasNext(); ) {
	                INotesIMAdapter IMExt = (INotesIMAdapter) i.next();
	                IMExt.cleanAwarenessListeners();
	            }
	        }
	    }

	    return 0;
	}
	
	
	private static void runIMLoginStatusJob () {
	    NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.im.login")) //$NON-NLS-1$
        {
            protected IStatus run (IProgressMonitor monitor)
            {
                NotesIMCommunicator.setIMLogin();
                return Status.OK_STATUS;
            }

        };
        job.schedule();
	}
	/**
	 * open a url in either the Notes or an embedded browser
	 * @param newURL URL to open.  If a URL is preceded by "emb_" then this will use
	 * an embedded browser
	 */
    public static int openNotesURL(final String newURL){
        // A URL that is only whitespace is rejected with -1.
        if (newURL == null || newURL.trim().equals("")) return -1; //$NON-NLS-1$

        // test if WC workbench is running or not before proceeding; once the staged contexts
        // have been shown, nothing drains the queue again, so the URL is opened at once
    	if (!hasStagedContextsRun && (((Workbench)PlatformUI.getWorkbench()).isStarting() || !NoteswcPlugin.isThemeNotesIniInited())){
    		
        	//Do not open the URL. Stage it until the workbench has started
        	synchronized (s_stagedContexts) {
	    		s_stagedContexts.add(newURL);
			}
        	
        	return 0; //return success because workbench may not be accessible to present Error MsgDlg
    	}
    	
        getDisplay().asyncExec(new Runnable() {
            public void run()
            {
                try
                {
                	String modifiedUrl = newURL;
                	boolean useEmbeddedBrowser = false;
                	if (newURL.startsWith("emb_")) //$NON-NLS-1$
	  					        {
                		modifiedUrl = newURL.substring(4); 
                		useEmbeddedBrowser = true;
	                }
                	// Errors thrown while launching are logged at FINEST only. The caller has
                	// already received 0.
                	int val = NotesURLHandler.launchGenericURL(modifiedUrl, useEmbeddedBrowser);
                	if (s_logger.isLoggable(Level.FINEST))
                	{
                		s_logger.finest("opening of url (" + newURL + ") returned: " + val); //$NON-NLS-1$  //$NON-NLS-2$
                	}
                }
                catch (Exception e)
                {
                	if (s_logger.isLoggable(Level.FINEST))
                	{
                		s_logger.finest("Exception in openNotesURL(): " + e.getMessage()); //$NON-NLS-1$
                	}
                		
                }
            }
        });

        return 0;
    } 

	   public static int registerProperties (final String ownerID, final Object [] properties)
	    {
	        if (s_logger.isLoggable(Level.FINEST))
	        {
	            s_logger.finest ("Entered registerProperties()"); //$NON-NLS-1$
	        }
	        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.propertybroker.register")) //$NON-NLS-1$
	        {
	            protected IStatus run (IProgressMonitor monitor)
	            {
	                // A null or empty array registers nothing, but the job still returns OK.
	                if (properties != null && properties.length > 0)
	                {
	                	Property[] props = new Property[properties.length];
	                	PropertyElement propElement;
	                	PropertyController propControl;
	                    for (int i = 0; i < properties.length; i++)
	                    {
	                    	propElement = (PropertyElement)properties[i];
	   
	                    	propControl = PropertyFactory.createProperty();
	                    	if  (propControl != null) {
	                    		propControl.setDescription (propElement.getDesc());
	                    		propControl.setNamespace(propElement.getNamespace());
    	                        propControl.setName(propElement.getName());
    	                        propControl.setType(propElement.getType());
	                    		
	                    		// props keeps the index of its source element. Where
	                    		// createProperty returned null, that slot stays null and is still
	                    		// passed to the broker.
	                    		props[i] = propControl;
	    	                    if (s_logger.isLoggable(Level.FINEST))
	    	                    {
	    	                        s_logger.finest("Property Name: " + propElement.getName() + " Type: " + propElement.getType() + " Namespace: " + propElement.getNamespace()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	    	                    }
	                    	} else if (s_logger.isLoggable(Level.FINEST)) {
	                    		s_logger.finest("Error calling PropertyFactory.createProperty()"); //$NON-NLS-1$	                    		
	                    	}
	                    }
	                    try
	                    {
	                        PropertybrokerPlugin.getBroker().registerProperties (ownerID, props);
	                        if (s_logger.isLoggable(Level.FINEST))
	                        {
	                            s_logger.finest("Registered " + properties.length + " Properties with owner Id: " + ownerID); //$NON-NLS-1$  //$NON-NLS-2$
	                        }
	                    }
	                    catch (PropertyBrokerException e)
	                    {
	                        if (s_logger.isLoggable(Level.FINEST))
	                        {
	                            s_logger.finest("Exception in registerProperties(): " + e.getMessage()); //$NON-NLS-1$
	                        }
	                    }
	                }
	                return Status.OK_STATUS;
	               }

	        };
	        job.schedule();
	        
	        return 0;
	    }
		
	   public static int changedProperties (final Object [] properties)
	    {
	        if (s_logger.isLoggable(Level.FINEST))
	        {
	            s_logger.finest ("Entered changedProperties()"); //$NON-NLS-1$
	        }
	        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.propertybroker.change")) //$NON-NLS-1$
	        {
	            protected IStatus run (IProgressMonitor monitor)
	            {
		  			if (properties != null && properties.length > 0)
		  			{
		  				// Properties the broker does not know leave a null slot in values. The
		  				// array is published with the NotesView class name as source.
		  				PropertyValue[] values = new PropertyValue[properties.length];
		  				PropertyElement propElement;
		  				Property prop;
		  				PropertyBroker broker = PropertybrokerPlugin
								.getBroker();
		  				try
		  	            {
		                    for (int i = 0; i < properties.length; i++)
		                    {
		                    	propElement = (PropertyElement)properties[i];
		                    	prop = broker.getProperty(propElement.getNamespace(), propElement.getName()); 
		                    	
		                    	if (prop != null) {
		                    		values[i] = PropertyFactory.createPropertyValue(prop, propElement.getValue());
		    	                    if (s_logger.isLoggable(Level.FINEST))
		    	                    {
		    	                        s_logger.finest("Publish Property Name: " + propElement.getName() +" Value: " + propElement.getValue()) ; //$NON-NLS-1$  //$NON-NLS-2$
		    	                    }
		                    	}else{
		    	                    if (s_logger.isLoggable(Level.FINEST))
		    	                    {
		    	                    	s_logger.finest("changedProperties() did not find Property Name: " + propElement.getName() + " Namespace: " + propElement.getNamespace()) ; //$NON-NLS-1$  //$NON-NLS-2$
		    	                    }		                    		
		                    	}
		                    }
		  	            
		                    broker.changedProperties (values, NotesView.class.getName());
		                    if (s_logger.isLoggable(Level.FINEST))
		                    {
		                        // The count logged is the number of elements received, including
		                        // any that were not found.
		                        s_logger.finest("Published " + properties.length + " Properties."); //$NON-NLS-1$ //$NON-NLS-2$
		                    }	                
		  				}
		                catch (PropertyBrokerException e)
		                {
		                    if (s_logger.isLoggable(Level.FINEST))
		                    {
		                        s_logger.finest("Exception in changedProperties(): " + e.getMessage()); //$NON-NLS-1$
		                    }
		                }
		  			}

	                return Status.OK_STATUS;
	            }
	        };
	        // A system job is hidden from the progress UI.
	        job.setSystem(true);
	        job.schedule();
	    
	        return 0;
	    }	    

		  public static int unRegisterProperties (final String ownerID)
		    {
		        if (s_logger.isLoggable(Level.FINEST))
		        {
		            s_logger.finest ("Entered unRegisterProperties()"); //$NON-NLS-1$
		        }
		        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.propertybroker.unregister")) //$NON-NLS-1$
		        {
		            protected IStatus run (IProgressMonitor monitor)
		            {
		                try
		                {
		                    PropertybrokerPlugin.getBroker().unRegisterProperties (ownerID);
		                    if (s_logger.isLoggable(Level.FINEST))
		                    {
		                        s_logger.finest("Unregistering Properties with owner ID: " + ownerID); //$NON-NLS-1$
		                    }

		                }
		                catch (PropertyBrokerException e)
		                {
		                    if (s_logger.isLoggable(Level.FINEST))
		                    {
		                        s_logger.finest("Exception in unRegisterProperties(): " + e.getMessage()); //$NON-NLS-1$
		                    }
		                }

		                return Status.OK_STATUS;
		            }

		        };
		        job.schedule();
		        
		        return 0;
		    }
		
	
	
	
	
	/**
	 * wrapper method that converts StringBuffer to UTF-8 byte[].<br>
	 * also calls overloaded processMessage(int msgType,  byte[] xmlMessage) method
	 */
	public static int processMessage(int msgType, StringBuffer xmlMessage)
	{
		try{			
			byte[] xmlBytes = xmlMessage.toString().getBytes("UTF-8"); //$NON-NLS-1$
			return processMessage(msgType, xmlBytes);
		}
		catch (UnsupportedEncodingException e)
		{
			if (s_logger.isLoggable(Level.FINEST))
				s_logger.log(Level.FINEST, "AsynchMessage received for : " + "msgType" + msgType, e);  //$NON-NLS-1$//$NON-NLS-2$
			// 999 marks an encoding failure and is distinct from the 0 returned by the other
			// overload.
			return 999;
		}
	}

	/**
	 *	Handles ALL asynchronous messages from the Notes client.
	 *  Some message types are dispatched directly, all others
	 *  in a background job.
	 * 
	 * @param	msgType type of message
	 * @param  xmlMessage message content
	 */
	public static int processMessage(final int msgType, final byte[] xmlMessage )
	{		
		if (s_logger.isLoggable(Level.FINEST))
			s_logger.finest("AsynchMessage received for : " + "msgType" + msgType);  //$NON-NLS-1$//$NON-NLS-2$

		long start = System.currentTimeMillis();

			// The listed message types are dispatched on the calling thread, so native code waits
			// for them. All other types go to a background job.
			switch (msgType) {
			
			// Events that are dispatched directly on the calling thread
			case 14:
			
			case 20:
			case 21:
			case 41:
			
			case 74:
			case 91:
			case 800:
			case 4141:
				NotesDispatcherService.sendEvent(msgType, null, xmlMessage);
				break;			
			default:
				//   run this in a bkg job
	            NotesWcDefaultJob job = new NotesWcDefaultJob(asyncJobName + msgType +")") //$NON-NLS-1$
	            {
	                protected IStatus run(IProgressMonitor monitor)
	                { 
	            		long start = System.currentTimeMillis();
	            		if (NoteswcPlugin.getDefault().isLogPerformance())
	            		{
	            		    s_logger.log(Level.WARNING,
	            		      "NotesListener sendEvent[" + msgType + "] start:" + start); //$NON-NLS-1$ //$NON-NLS-2$
	            		}
	            		
	            		NotesDispatcherService.sendEvent(msgType, null, xmlMessage);
	            		
						if (NoteswcPlugin.getDefault().isLogPerformance())
						{
							long end = System.currentTimeMillis();
		            		s_logger.log(Level.WARNING,
		            		      "NotesListener sendEvent[" + msgType + "] end:" + end); //$NON-NLS-1$ //$NON-NLS-2$
		            		s_logger.log(Level.WARNING,
		            		      "NotesListener sendEvent[" + msgType + "] cost:" + (end - start)); //$NON-NLS-1$ //$NON-NLS-2$
						}
	            		
	            		return Status.OK_STATUS;
	                }
	            };
	            // events of the same type run one at a time
	            job.setRule (new EventDispatchRule (msgType));
	            job.schedule();
				
			}
			
			// For background types, this timing covers only job scheduling, not the dispatch
			// itself.
			long end = System.currentTimeMillis();
			
			if (PerformanceDataLogger.getInstance().isEnabled()) {
				// The payload is decoded with the platform default charset, only for the
				// performance log.
				PerformanceDataLogger.getInstance().log("Asynchronous message received for : " + msgType + " as: " + new String(xmlMessage) //$NON-NLS-1$ //$NON-NLS-2$
						+ " at: " + start + " ms and took: " + (end - start) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				PerformanceDataLogger.getInstance().logSeparator();
			}
			
			return 0;
	}

	/**
	 * Scheduling rule that makes jobs for events of the same type
	 * run one at a time.
	 */
	private static class EventDispatchRule implements ISchedulingRule{
		
		private int eventType;
		
		public EventDispatchRule(int _eventType) {
			eventType = _eventType;
		}

		public boolean contains(ISchedulingRule rule) {
			if(rule instanceof EventDispatchRule)
        	{ 	
	        	 if(eventType == ((EventDispatchRule)rule).eventType)
	        	 {
	        		 	return true;
	        	 	}
	        	 else
	        		 return false;
        	}
			else
				return false;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			if(rule instanceof EventDispatchRule)
        	{ 	
	        	 if(eventType == ((EventDispatchRule)rule).eventType){
	        		 	return true;
	        	 	}
	        	 else
	        		 return false;
        	}
			else
				return false;
		}
		
	}
	
	
	/**
	 * To be invoked from native code when a
	 * user wishes for help via the Notes client.
	 * The context ID is mapped to a help context id and the help for it
	 * is displayed in a UI job.
	 * 
	 * @param sContextID context ID for native Notes present context
	 */
	public static int DisplayHelp(final String sContextID)
	{
	
    	NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.listener.context.displayhelp")) { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
		
				if (s_logger.isLoggable(Level.FINEST))
				    s_logger.finest ("Entered DisplayHelp()"); //$NON-NLS-1$
				
				// A null or blank context id cancels the job without showing help.
				if (sContextID == null || sContextID.trim().equals("")) return Status.CANCEL_STATUS; //$NON-NLS-1$
				
				final String sDefaultTopicContextID = "about_cs_help"; //$NON-NLS-1$
	            final String PREFIX = "com.ibm.notes.help.doc."; //$NON-NLS-1$		
	            String entireContextId = null;
				
		        HelpAdvisor ha = getHelpAdvisor ();
		        
		        if (ha != null)
		        {
		            String contextID = sContextID;
		            // An id without a dot is given the Notes help prefix. For example, "abc"
		            // becomes "com.ibm.notes.help.doc.abc" before the lookup.
		            if (contextID.indexOf (".") == -1) //$NON-NLS-1$
		            {
		                contextID = PREFIX + sContextID;
		            }
		            entireContextId = ha.getHelpContextId (contextID);
		            	//null will be returned if id isn't found that's ok
		        }
		        // When there is no advisor or no mapping, help falls back to the default "about"
		        // topic under the same prefix.
		        if (entireContextId == null) 
		        	entireContextId = PREFIX + sDefaultTopicContextID;
		        
	            if (s_logger.isLoggable(Level.FINEST))
	            {
	                s_logger.finest ("Help AppID " + sContextID + " mapped to contextID " + entireContextId); //$NON-NLS-1$ //$NON-NLS-2$
	            }
	            
				// Help is shown only when there is an active window with a shell. Otherwise the
				// job still returns OK or CANCEL without displaying anything.
				IWorkbenchWindow window = PlatformUI.getWorkbench ().getActiveWorkbenchWindow();
				if (window != null)
				{
					if (s_logger.isLoggable(Level.FINEST)) {
						  s_logger.finest ("Window is not null, so now getShell ()"); //$NON-NLS-1$
					}
					
					Shell test = window.getShell();
					if (test == null)
					{
                        
                        if (s_logger.isLoggable(Level.FINEST)) {
                            s_logger.finest ("Shell is null."); //$NON-NLS-1$
                        }
                        
						return Status.CANCEL_STATUS;
					}
					else
					{
	                    if (s_logger.isLoggable(Level.FINEST)) {
	                        s_logger.finest ("Shell is not null!"); //$NON-NLS-1$
	                    }						
	                    
	                    // The id is attached to the active shell before the help is displayed.
	                    PlatformUI.getWorkbench ().getHelpSystem().setHelp (test, entireContextId);
	                    
						PlatformUI.getWorkbench ().getHelpSystem().displayHelp(entireContextId);
					}		
				}
				return Status.OK_STATUS;
			}
		};
		uiJob.schedule();
		return 0;
	
	}

	
	/**
	 * Initialize the HelpAdvisor in WC Workbench
	 * @return HelpAdvisor
	 */
	private static HelpAdvisor getHelpAdvisor () {
	    
	    try {
    	    // The advisor is stored before its contexts are loaded. If loading throws, the advisor
    	    // stays partly loaded and is not rebuilt on later calls.
    	    if (s_helpAdvisor == null) {
    	        s_helpAdvisor = HelpAdvisorFactory.makeHelpAdvisor();
    	        
                IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(
                    APP_CONTEXTS_EXTENSIONPOINT
                    );
                if ( extPoint != null ) {
    
                    IExtension[] extensions = extPoint.getExtensions();
                    for ( int i = 0; i < extensions.length; i++) {
                        
                        String definingPlugin = extensions[i].getContributor().getName();
                        IConfigurationElement[] configs = extensions[i].getConfigurationElements();                        
                        for ( int j = 0; j < configs.length; j++) {
                            
                            String fn = configs[j].getAttribute ("name" ); //$NON-NLS-1$
                            
                            String plugin = configs[j].getAttribute("plugin"); //$NON-NLS-1$
                            // When no plugin attribute is given, the file is looked up in the
                            // plugin that declared the extension.
                            if (plugin == null || "".equals(plugin))   // default contributor to the plugin that defines the contribution
                                plugin = definingPlugin;
                            if (s_logger.isLoggable(Level.FINEST)) 
                                s_logger.finest("Looking for file " + fn + " contributed by " + plugin); //$NON-NLS-1$ //$NON-NLS-2$
                            Bundle bundle = Platform.getBundle(plugin);
                            // fileUrl is null when the file is missing, which makes the next use
                            // throw. The exception is caught below and the remaining contexts are
                            // skipped.
                            URL fileUrl = FileLocator.find(bundle, new Path(fn), null);
                            if (s_logger.isLoggable(Level.FINEST)) 
                                s_logger.finest("Reading XML: " + fileUrl); //$NON-NLS-1$
                            
                            s_helpAdvisor.addAppContexts(fileUrl.toString(), plugin);
                        }
                    }
                }
    	    }
	    }
	    catch (InvalidRegistryObjectException e) {
	        if (s_logger.isLoggable(Level.WARNING))
	            s_logger.log(Level.WARNING, 
	                    NotesWcLogger.getResourceString("warn.notes.listener.helpadvisor.initialize"), e); //$NON-NLS-1$
	    }
	    catch (Exception e) {
            if (s_logger.isLoggable(Level.WARNING))
                s_logger.log(Level.WARNING, 
                        NotesWcLogger.getResourceString("warn.notes.listener.helpadvisor.initialize"), e); //$NON-NLS-1$
	    }
	    
	    return s_helpAdvisor;
	    
	}
	
}
