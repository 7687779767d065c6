package com.ibm.workplace.noteswc.listeners;

import com.ibm.rcp.platform.IShutdownListener2;
import com.ibm.rcp.platform.RcpPlatform;
import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.workplace.notes.ipc.xml.util.XMLTextBuilder;
import com.ibm.workplace.noteswc.NotesListener;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.util.ModalContextUtil;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.xml.sax.SAXException;

/**
 * This is the Platform (RcpPlatform) shutdown listener for the Notes Workcontainer.
 * The purpose of it is to listen for shutdown requests from the Platform.
 */
public class PlatformShutdownListener implements IShutdownListener2 {

	//singleton instance
	private static PlatformShutdownListener s_listener = null;

	//Flag for whether this has been initialized.
	private static boolean s_isInitialized = false;

	//Flag for OK to Shutdown Confirmation or Not
	private static boolean s_isOkToShutdown = false;

	/**
	 * Minimum preferred version at which the listener registers with the platform; below it
	 * addListener does nothing, so shutdown is not vetoed.
	 */
	public static final int NORMAL_SHUTDOWN_SUPPORTED_API = 122;
	
	//Progress Monitor
	private IProgressMonitor _progMonitor = new NullProgressMonitor();

	//Logger handle
	private static Logger s_logger = NotesWcLogger.get();
	
	/**
	 * Set true only while a request to Notes or a tab close is running, and reset in a finally
	 * block or right after, so it never stays true after the call returns.
	 */
	private boolean insideVetoShutdown;
	
	/**
	 * Keyed by client type ("NOTES" or "DESIGNER"). A present key means a request for that client
	 * is in flight, and a nested shutdown request for the same client is refused.
	 */
	private Hashtable _insideVetoShutdown = new Hashtable(2);

	private PlatformShutdownListener() {
	}
	
	/**
	 * Get an instance of the PlatformShutdownListener.
	 * Creates the PlatformShutdownListener if needed.
	 * 
	 * @return PlatformShutdownListener
	 */
	public static PlatformShutdownListener getInstance() {
		// Lazy creation with no synchronization, so the single instance holds only if the first
		// call comes from one thread.
		if (s_listener == null) {
			s_listener = new PlatformShutdownListener();
		}//if
		return s_listener;
	}//getInstance
	
	/**
	 * Adds this listener.
	 * This causes the platform to notify this listener of shutdown requests.
	 */
	public void addListener() {
		// The static flag makes registration happen once per JVM even if addListener is called
		// again.
		if (!s_isInitialized && NoteswcPlugin.getPreferredVersion() >= NORMAL_SHUTDOWN_SUPPORTED_API) {
			RcpPlatform.addShutdownListener(this);
			s_isInitialized = true;
		}//if
	}//addListener()

	/**
	 * Handles a shutdown request.
	 * First, sends a "promptforexit" request to Notes.
	 * If no error, then if there is only one window left it closes it.
	 *
	 * @param personalityId String identifier of the personality requesting shutdown.
	 * @return boolean indicating whether to shut down or not
	 */
	public boolean handlePersonalityShutdown(String personalityId) {
		String clientType = null;
		boolean canShutdown = true;
		
		// Only these two personalities are handled; any other id returns true at once, without
		// asking Notes and without closing parts.
		if ("com.ibm.rcp.platform.personality".equals(personalityId)) {
			clientType = "NOTES";
		} else if ("com.ibm.designer.domino.personality".equals(personalityId)) {
			clientType = "DESIGNER";
		} else {
			return true;//everything else goes through like normal
		}//if-else
			
		// At FINE level the calling stack is printed to show who asked for the shutdown.
		if (s_logger.isLoggable(Level.FINE)) {
			Thread.dumpStack();
		}

		//already allowed to shut down, or Notes has exited
		if (s_isOkToShutdown || NotesListener.s_notesExited) {
			// Once shutdown is approved, or Notes is gone, later calls pass straight through
			// without prompting again.
			return (true);
		}

		//Test for recursion
		if (_insideVetoShutdown.get(clientType)!=null)
			return false;
			
		//Step 1:  Send the "promptforexit" to Notes
		int error=0;
		
		//send shutdown request
		error = sendShutdownRequest("promptforexit",clientType);

		//if err received, then do nonXMLShutdown
		if(error==2890){
			// Error 2890 from the XML request switches to the native check, which also closes
			// dirty parts and tabs itself, so the steps below are skipped.
			canShutdown = nonXMLShutdown();
			return(canShutdown);
		} else
		if(error==-1) {
			// -1 means the user canceled the exit prompt in Notes.
			return false;
		}//if-else
		
		//If the client is Notes then re-populate the structures of sessions views again
		if(clientType.equals("NOTES")){
			//keep only the "previous sessions" entries whose perspectives are still open
			handlePreviousSessionsTab();
		}//if
				
		//Step 2: close dirty parts
		if ( !closeDirtyParts(clientType) ){
			// If a dirty part stays open, for example because the user canceled its save prompt,
			// the whole shutdown is vetoed.
			return false;
		}

		//Step 3:  Now close Notes session views if there is only one window left
		if ( NoteswcPluginUtil.getNotesMainWindowCount() == 1 ) {
			// Notes session views are closed only when this is the last main window. With more
			// windows left only the unwanted tabs are closed and the request is allowed.
			error = sendShutdownRequest("close",clientType);
			if (error == 0) {
				s_isOkToShutdown = true;
				if("NOTES".equals(clientType)){
					closeUnwantedTabs(clientType);
				}//if
			} else {
				// A nonzero code other than -1 still allows shutdown but does not set the ok flag,
				// so the next request prompts Notes again.
				canShutdown = error != -1;
			}//if-else
		} else {
			if(clientType.equals("NOTES")){
				closeUnwantedTabs(clientType);
			}//if
		}//if-else
		
		return canShutdown;
	}//handlePersonalityShutdown()

	/**
	 * Alternative to sending the XML shutdown request to Notes.
	 * Instead of the XML request, this calls NotesNativeCalls.canWorkbenchShutdown.
	 * Dirty parts are closed first.
	 * 
	 * @return boolean representing whether to shutdown or not.
	 */
	public boolean nonXMLShutdown() {
		//keep only the "previous sessions" entries whose perspectives are still open
		handlePreviousSessionsTab();

		boolean canShutdown = true;
		
		//Close dirty parts
		if ( !closeDirtyParts("NOTES") ){
			// The native check is skipped when a dirty part could not be closed.
			canShutdown = false;
		}//if

		if(canShutdown){
			final int[] errorCode = new int[1];
			try{
				// Sets the flag that sendShutdownRequest and closeUnwantedTabs also set. This path
				// does not mark the per-client table.
				insideVetoShutdown = true;
				ModalContextUtil.run(new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) 
			    	throws InvocationTargetException, InterruptedException {
						try {
							//cancel if desired
							ModalContext.checkCanceled(_progMonitor);
							
							//set flag
							errorCode[0]=NotesNativeCalls.canWorkbenchShutdown(PlatformShutdownListener.class);
						
						} catch (Throwable e1) {
			    			//failed to check with Notes
							errorCode[0] = 1;
			    		}//try-catch
					}//run
				});//run
			}catch(Exception e){
				//allow the shutdown if the check could not be run
				canShutdown = true;
			}finally{
				// Always cleared here, even if the modal run throws.
				insideVetoShutdown = false;
			}//try-catch
			
			//Notes said no
			if(errorCode[0]==0){ 
				// Here 0 from canWorkbenchShutdown means veto. If the check failed or was
				// canceled, errorCode stays 1 or 0 as set above.
				canShutdown = false;
			}//if
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, new StringBuilder("Returning :").append(canShutdown).append(" from canWorkbenchShutdown()").toString());
			}//if
			//same cleanup as in handlePersonalityShutdown()
			if(canShutdown){
				// Approval is remembered so the platform's later shutdown calls return true at
				// once.
				s_isOkToShutdown = true;
				closeUnwantedTabs("NOTES");
			}//if
		}//if
		
		return(canShutdown);
	}//nonXMLShutdown
	
	/**
	 * A method to consolidate the code needed for handling the previous sessions values right before closing the
	 * Notes side of the Workcontainer.
	 * It is called from handlePersonalityShutdown() and from nonXMLShutdown().
	 */
	public void handlePreviousSessionsTab(){
		//check the local table's data set for any data - if there is some continue processing
		if(!NoteswcPlugin._prevSessionTabs.isEmpty()){
			
			// Pruning needs the primary window's open perspectives. With no window, page or open
			// perspective the table is left as it is.
			final IWorkbenchWindow window = NoteswcPluginUtil.getPrimaryWindow();
			
			if(window!=null){
				final IWorkbenchPage workbenchPage = window.getActivePage();
				
				if(workbenchPage!=null){
					final IPerspectiveDescriptor[] openedPerspectives = workbenchPage.getOpenPerspectives();
 
					// Builds a subset of the table holding only entries whose perspective is still
					// open. For example, table {A,B,C} with open perspectives {B,D} becomes {B}.
					if(openedPerspectives.length>0){
 
						//will hold the "previous sessions" entries of perspectives that are still open, replacing the contents of NoteswcPlugin._prevSessionTabs
						Properties previousSessionTabsCopy = null;
						
						boolean recordThisEntry;
						String perspectiveId;
						final int numOpenedPerspectives = openedPerspectives.length;						
						
						//go through the opened perspectives and determine their Ids, then copy these into the copy of the "previous sessions..." table
						previousSessionTabsCopy = new Properties();
						for (int i=0; i<numOpenedPerspectives;i++){
							recordThisEntry = false;
							
							perspectiveId = openedPerspectives[i].getId();
							
							//check if this perspective ID is in the structure of "previous sessions..."
							recordThisEntry = (NoteswcPlugin._prevSessionTabs.containsKey(perspectiveId))?true:false;
							
							if(recordThisEntry)
								previousSessionTabsCopy.put(perspectiveId, NoteswcPlugin._prevSessionTabs.get(perspectiveId));
						}//for
							
						//clear the current NoteswcPlugin._prevSessionTabs table
						NoteswcPlugin._prevSessionTabs.clear();
							
						//copy the perspectives that are still opened over to NoteswcPlugin._prevSessionTabs table object that we're working with
						if(!previousSessionTabsCopy.isEmpty()){
							// The copy is built first and then the shared table is cleared and
							// refilled, so lookups in the loop see the original contents.
							NoteswcPlugin._prevSessionTabs.putAll(previousSessionTabsCopy);
						}//if
							
						previousSessionTabsCopy = null;
						
						if (s_logger.isLoggable(Level.FINE)) {
							// The copy was set to null above, so this logs "null" and not the
							// pruned table.
							s_logger.log(Level.FINE, new StringBuilder("The previousSessionTabs structure in handlePersonalityShutdown() is: ").append(previousSessionTabsCopy).toString());
						}//if
					}//if
				}//if
			}//if
		}//if
	}//handlePreviousSessionsTab()
	
	/**
	 * This method is used to construct the shutdown request to send, and to send it.
	 * 
	 * @param requestType String representing type of request.  Either "close" or "promptforexit"
	 * @param clientType String representing the client type making the request.
	 * 
	 * @return int.  0 if good, -1 if exit canceled, else the Notes error code.
	 */
	public int sendShutdownRequest(final String requestType,final String clientType){
		// A one-element array lets the anonymous runnable hand its result back.
		final int[] errorCode = new int[1];

		try{
			insideVetoShutdown = true;
			// Marks this client as having a request in flight; handlePersonalityShutdown then
			// returns false for it until the finally block removes the mark.
			_insideVetoShutdown.put(clientType,true);
			//fire up a progress monitor in the UI.
			ModalContextUtil.run(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) 
		    	throws InvocationTargetException, InterruptedException {

					try {
						//cancel if desired
						ModalContext.checkCanceled(_progMonitor);
					
						//shutdown status returned by Notes
				    	String status = null;
						
				    	//construct the request XML
			    		String request = null;
			    		HashMap attr = new HashMap();
			    		attr.put("clientType",clientType);
			    		
			    		request = createShutdownRequestXML(requestType,attr);
			    		// An output slot filled by the dispatcher; only data[0] is read as the
			    		// UTF-8 response.
			    		byte[][] data = new byte[2][];
					
						//send the request and receive the response
			    		int retCode = NotesDispatcherService.getInstance().sendMessage(request, data);
						if (retCode==0) {						
							if(data[0]!=null){
								String response = new String(data[0], "UTF-8");//Get the response back from Notes
								//first check to see if it is an error response
								errorCode[0] = checkXMLForError(response);
								//only read the status when the response is not an error
								if(errorCode[0]==0)
									status = extractResponseFromXML(response, "shutdown", "status");//get status
							}else{
								// No response data counts as success.
								errorCode[0] = 0;
							}//if-else
						}//if
						
						//if cancel requested (status=false) return -1, otherwise 0
				    	if("false".equalsIgnoreCase(status)){
				    		// Only an explicit status "false" returns -1. An error code found in
				    		// the XML is kept here, because status stays null. Any other
				    		// failure falls back to 0.
				    		errorCode[0] = -1;
				    	}//if
					} catch (Throwable e1) {
						//something is wrong - assume good to go
						errorCode[0] = 0;
		    		}//try-catch
				}//run
			});//run
		}catch(Exception e){
			//assume good to go
			errorCode[0] = 0;
		}finally{
			insideVetoShutdown = false;
			_insideVetoShutdown.remove(clientType);
		}//try-catch

    	// Returns 0, -1 or the Notes error code. Exceptions and a nonzero send code come back as 0.
    	return errorCode[0];
	}//sendShutdownRequest()
	
	/**
	 * Check the XML response received back from Notes to see if Notes flagged an error.
	 * 
	 * @param response String XML.
	 * @return int.  Notes error code found in the XML.
	 */
	public int checkXMLForError(String response){
		XMLTextBuilder builder = null;
		XMLText text = null;
		HashMap errors = null;
		int errorCode = 0;
			
    	if(response==null){
    		// A null response counts as no error.
    		return errorCode;
    	}//if
    	
		//parse the xml back from Notes
    	try{
			builder = new XMLTextBuilder(response, null, true);
	        text = builder.getXMLText();
	        errors = text.getAttrMap();
	        // Reads the "error" attribute of the root element. If it is missing or not numeric,
	        // the exception is swallowed and 0 is returned.
	        errorCode = (new Integer((String)errors.get("error"))).intValue();
    	}catch(Exception e){
    		//return success if we couldn't find the error code
    	}//try-catch
        
        return errorCode;
	}//checkXMLForError()
	
	/**
	 * A method for creating a shutdown XML request.
	 * 
	 * @param action String.  Either "promptforexit" or "close"
	 * @param attributes HashMap.  Key value pairs of attributes and their values to place into the request.
	 * 
	 * @return String XML representing the request.
	 */
	public String createShutdownRequestXML(String action, HashMap attributes){
		//create shutdown request xml
		XMLText request = new XMLText("request");
		XMLElement shutdown = request.addChild("shutdown");

		shutdown.addAttr("action", action);
		String reqXML = null;

		// attributes must not be null here; the null check below runs only after keySet is called.
		Object keys[] = attributes.keySet().toArray();
		if(attributes!=null){
			for(int i=0;i<keys.length;i++){
				// Each map entry becomes an attribute on the shutdown element, e.g. <shutdown
				// action="close" clientType="NOTES"/> inside <request>.
				shutdown.addAttr(keys[i].toString(), attributes.get(keys[i]).toString());
			}//for
		}//if
		reqXML = request.toString();
		
		return reqXML;
	}//createShutdownRequestXML
	
	/**
	 * A method for extracting response information from the XML response from Notes.
	 * 
	 * @param response String XML response.
	 * @param nodeName String the XML node to check.
	 * @param key String the item key (as derived from nodeName) of the value we want to retrieve.
	 * 
	 * @return String value at "key".  Or null if there is none.
	 */
	public String extractResponseFromXML(String response,String nodeName,String key){
		HashMap attributes = null;
		XMLElement node = null;
		XMLTextBuilder builder = null;
		XMLText resp = null;
		String value = null;
		
		try {
			// Unlike checkXMLForError, this parse passes an explicit UTF-8 encoding and false as
			// the third flag.
			builder = new XMLTextBuilder(response, "UTF-8", false);
	        resp = builder.getXMLText();
	        if(nodeName!=null){
		        node = resp.getChild(nodeName);
		        attributes = node.getAttrMap();
		        if (attributes != null) {
		        	// Throws a NullPointerException if the child node or the key is missing; only
		        	// the three checked exceptions are caught, so that escapes to the caller.
		        	value = (attributes.get(key)).toString();
		        } //if
	        }//if
		} catch (SAXException e) {
			//we will just return null
			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.finest(new StringBuilder("SAXException for XML of SHUTDOWN HANDLER :").append(e.getMessage()).toString());
			}//if
		} catch (IOException e) {
			//we will just return null
			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.finest(new StringBuilder("IOException for XML of SHUTDOWN HANDLER :").append(e.getMessage()).toString());
			}//if
		} catch (ParserConfigurationException e) {
			//we will just return null
			if (s_logger.isLoggable(Level.FINEST)) {
				s_logger.finest(new StringBuilder("ParserConfigurationException for XML of SHUTDOWN HANDLER :").append(e.getMessage()).toString());
			}//if
		}//try-catch
		
		return value;
	}//extractResponseFromXML()
	
	/**
	 * Close all dirty NotesView parts.
	 * 
	 * @param clientTypeStr the client type of the caller.  Allowable values are "NOTES" or "DESIGNER"
	 * 
	 * @return boolean indicating whether all the dirty parts were closed or some were not.
	 */
	private boolean closeDirtyParts(String clientTypeStr){

		boolean closedAll = true;
		
		//initialize structure for holding dirty parts
		String clientType = null;
		NotesView part = null;
		NotesViewContext context = null;
		// Works on a copy of the handle table, because closing views below may change the live
		// table.
		Enumeration handles = (NotesView.getHandleTableCopy()).elements();
		List views = new ArrayList(2);
		
		//search handle table for any cases of dirty views
		while (handles.hasMoreElements()) {
			Object obj = handles.nextElement();
			if (obj instanceof NotesView) {
				
				part = (NotesView)obj;
				context = part.getContext();
				if(null != context){
					clientType = context.getClientType();
				}
				
				// Dirty views of another client type are skipped. Views with no or an empty client
				// type are treated as belonging to any caller. clientType keeps its value from an
				// earlier view when a view has no context.
				if(part.isDirty() && !(clientType==null || clientType.equals("") || clientType.equalsIgnoreCase(clientTypeStr) )){
					//skip dirty views that belong to another client type
					continue;
				}//if
					
				if (part.isDirty()) {
					//keep track of it so we can close it below
					views.add(part);
				}//if
			}//if
		}//while
		
		//close all the viewpart tabs
		for(int i=0;i<views.size();i++){
			part = (NotesView)views.get(i);
			part.closeSelf();
			// If the view is still there after closeSelf, the close was canceled; processing stops
			// and shutdown is vetoed.
			if(part.hasNotesView(part)){
				closedAll = false;
				break;
			}//if
		}//for

		if (closedAll && clientTypeStr.equals("DESIGNER")){	
			// Only Designer also has plain Eclipse editors to save.
			closedAll = closeDirtyEclipseEditors();
		}//if
		
		return closedAll;
	}//closeDirtyParts
	
	/**
	 * Close any dirty Eclipse editor parts.
	 * 
	 * @return boolean indicating whether all dirty Eclipse editors were closed.
	 */
	private boolean closeDirtyEclipseEditors(){
		boolean retValue = true;
		
		IWorkbenchWindow designerWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(designerWindow!=null){
			IWorkbenchPage activePage = designerWindow.getActivePage();
			
			// The designerWindow check repeats the one above; activePage may be null.
			if(designerWindow!=null && activePage!=null){
				IEditorReference editor[] = activePage.getEditorReferences();
				ArrayList dirtyEditors = new ArrayList();
				for (int i = 0; i < editor.length; i++) {
					IEditorReference editor_ref = editor[i];
					if (editor_ref.isDirty()){
						//add to special struct that tracks editors that have been modified
						//and have not yet been saved
						dirtyEditors.add( editor_ref );
					}//if
				}//for
				if(dirtyEditors.size()>0){
					//close each dirty editor with a save prompt; stop as soon as one is not closed
					for(int i=0;i<dirtyEditors.size() && retValue;i++){
						// Passing true restores the editor so that it can be activated and closed.
						IEditorPart ePart = ((IEditorReference)dirtyEditors.get(i)).getEditor(true);
						if(ePart!=null){
							activePage.activate(ePart);//make sure we are on the correct tab
							// closeEditor with save=true prompts the user; false means the user
							// canceled and ends the loop.
							retValue = designerWindow.getActivePage().closeEditor(ePart, true);
						}//if
					}//for
				}//if
			}//if
		}//if

		return retValue;
	}//closeDirtyEclipseEditors()
	
	/**
	 * Removes the shutdown listener if initialized and cancels the progress monitor.
	 */
	public void removeListener() {
		if (s_isInitialized) 
			RcpPlatform.removeShutdownListener(this);
		// Cancels any running shutdown request, since the runnables check this monitor.
		_progMonitor.setCanceled(true);
	}//removeListener
	
	public void setOkToShutdown(boolean isOkToShutdown) {
		s_isOkToShutdown = isOkToShutdown;
	}//setOkToShutdown
	
	/**
	 * A plug in point for Workcontainer-specific code.
	 */
	public boolean handleShutdown() {
		// Generic shutdown is never vetoed here; the decision is made in
		// handlePersonalityShutdown.
		return true;
	}//handleShutdown()
	
	/**
	 * Closes the NotesView tabs of the given client type that were left open in the Workcontainer session,
	 * except views with a URL or internal Notes views that are not aux views (or are on the home page perspective).
	 * 
	 * @param clientType String.  One of two possible types of client.  "NOTES" or "DESIGNER"
	 */
	public void closeUnwantedTabs(String clientType){
		//initialize structure for holding views to close
		NotesView part = null;
		NotesViewContext context = null;
		String viewClientType = null;
		// Collect first and close afterwards, since closing changes the handle table.
		Enumeration handles = (NotesView.getHandleTableCopy()).elements();
		List views = new ArrayList(2);

		//iterate over all Views and collect the ones to close
		while (handles.hasMoreElements()) {
			Object obj = handles.nextElement();
			if (obj instanceof NotesView) {
				part = (NotesView)obj;
				context = part.getContext();
				if(null != context){
					viewClientType = context.getClientType();
					// Skip views of another client type, and views with a URL or an internal Notes
					// flag that are outside location 4 or on the home page perspective. Views
					// without a context are never closed.
					if( (viewClientType!=null) && 
						  !(viewClientType.equalsIgnoreCase(clientType) || viewClientType.equals("")) ||
						  ( 
						  	(!NoteswcPluginUtil.isNullOrEmpty(context.getUrl()) || context.getNotesInternal() > 0) && 
						  	(!context.hasLocation(4) || 
						  	 part.getPerspId().equals(NotesView._notesHomePagePerspId))
						  )
					   ){
						//skip views of another client type and views that are kept open
						continue;
					}//if
					views.add(part);
				}//if
			}//if
		}//while
		
		for(int i=0;i<views.size();i++){
			part = (NotesView)views.get(i);
			//close the viewpart tabs
			insideVetoShutdown = true;
			_insideVetoShutdown.put(clientType,true);

			part.closeSelf();
			
			insideVetoShutdown = false;
			_insideVetoShutdown.remove(clientType);
		}//for
	}//closeUnwantedTabs
	
	/**
	 * Handles the actual close after Notes says it is OK to close the workbench.
	 * Closes the unwanted tabs of the client type and, when no client type was given,
	 * uses the primary window's client type and then restarts the workbench or closes
	 * the primary window's shell.
	 * 
	 * @param clientType String indicating the client type represented by the caller.
	 */
	public void closeAndShutdown(String clientType){
		// Set before closing tabs so that shutdown callbacks raised during the close pass straight
		// through.
		setOkToShutdown(true);
		if (s_logger.isLoggable(Level.FINEST)) {
			s_logger.finest("Notes says it is now Ok to close the workbench");
		}//if
		boolean restartCheck = false;
		Shell shell = null;
		if(clientType==null){
			// Only a call with no client type goes on to restart or close the shell; with a client
			// type only the tabs are closed.
			restartCheck = true;
			//no client type given, so use the primary window
		   	final IWorkbenchWindow window = NoteswcPluginUtil.getPrimaryWindow(); 
			if(window == null){
				return;
			}//if
	
			shell = window.getShell();
			// The client type is read from the data stored on the primary window's shell.
			clientType = (String)shell.getData("clientType");
		}//if
		
		this.closeUnwantedTabs(clientType);
		
		s_isOkToShutdown = true;
		IWorkbench workbench = PlatformUI.getWorkbench();

		if(restartCheck && !workbench.isClosing()){
			int closeCode = getReturnCode();
			// A return code of 1 restarts the workbench; any other value, including -1 on failure,
			// closes the shell.
			if(closeCode==1) workbench.restart(); else shell.close();	
		} else {
			if (s_logger.isLoggable(Level.FINE)) {
				s_logger.log(Level.FINE, "Workbench is already closing, so PlatformShutdownListener is not trying explicit close.");
			}//if
		}//if-else
	}//closeAndShutdown
	
	/**
	 * Gets the return code of the Eclipse workbench.
	 * Uses reflection to read the private "returnCode" member of the Workbench class.
	 * 
	 * @return int value representing the returnCode value for the closing Workbench, or -1 on failure
	 */
	private int getReturnCode(){
		try{
			IWorkbench workbench = PlatformUI.getWorkbench();
			// Workbench has no public getter for returnCode, so the private field is read through
			// reflection and its accessibility is restored afterwards.
			Field field = Workbench.class.getDeclaredField("returnCode");
			if(field==null){
				return -1;
			}//if
			boolean wasAccessible = field.isAccessible();
			if(!wasAccessible){
				field.setAccessible(true);
			}//if
			
		    int retCode = field.getInt(workbench);
			
			if(!wasAccessible){
				field.setAccessible(false);
			}//if
			
			return retCode;
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}//try-catch
		
		return -1;
	}//getReturnCode

}//PlatformShutdownListener
