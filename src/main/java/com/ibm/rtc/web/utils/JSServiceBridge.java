package com.ibm.rtc.web.utils;

import com.ibm.collaboration.realtime.addpartnerwizard.AddPartnerToGroupDialog;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("nls")
public class JSServiceBridge extends JSServiceBridgeUtils 
{
	/**
	 * Persistent chat calls become no-ops until an implementation is set; openChat then returns
	 * false.
	 */
	private static JSServiceBridgePersistentChat persChatSvc = null;
	
	/**
	 * Sets the object implementing the js bridge functions for persistent chat.
	 * @param chatSvc
	 */
	public static void setPersistentChat(JSServiceBridgePersistentChat chatSvc)
	{
		persChatSvc = chatSvc;
	}
	
	/**
	 * Called by the bridge when the JS code indicates a chat was added to a folder.
	 * @param chatId
	 * @param folderId
	 */
	public static void chatAddedToServerFolder(String chatId, String folderId)
	{
		if (null != persChatSvc)
			persChatSvc.chatAddedToServerFolder(chatId, folderId);
	}
	
	/**
	 * Called by the bridge when the JS code indicates a chat was removed from a folder.
	 * @param chatId
	 */
	public static void chatRemovedFromServerFolder(String chatId)
	{
		if (null != persChatSvc)
			persChatSvc.chatRemovedFromServerFolder(chatId);
	}
	
	/**
	 * Called by the bridge when the JS code indicates a folder was added to a folder.
	 * @param folderId the folder id of the added folder
	 * @param parentFolderId the parent folder id
	 * @param name
	 */
	public static void folderAddedToServerFolder(String folderId, String parentFolderId, String name)
	{
		if (null != persChatSvc)
			persChatSvc.folderAddedToServerFolder(folderId, parentFolderId, name);
	}
	
	/**
	 * Called by the bridge when a folder was removed from a folder.
	 * @param folderId
	 */
	public static void folderRemovedFromServerFolder(String folderId)
	{
		if (null != persChatSvc)
			persChatSvc.folderRemovedFromServerFolder(folderId);
	}

	/*
	 * Called by the bridge when a file should be downloaded
	 */
	public static void downloadFile(String fileId, String fileName, String path)
	{
		if (null != persChatSvc)
			persChatSvc.downloadFile(fileId, fileName, path);
	}

	@SuppressWarnings("unchecked")
	public static void registerWindowCallback(final String windowId, final Object callback) 
	{
		// A null callback unregisters the window, so the same entry point both adds and removes
		// callbacks.
		if (callback == null) {		// unregister
			windowCallbacks.remove(windowId);			
		} else {									// register
			windowCallbacks.put(windowId, callback);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void callWindowCallback(final String windowId, final String parm) 
	{
		// call the callback (must be done in UI thread)
		final Object callback = windowCallbacks.get(windowId);
		if (callback != null) {
			// The parameter is URL-decoded inside the UI runnable; if decoding fails, mStr is left
			// unset and the callback still runs.
			Display.getDefault().asyncExec(new Runnable() {
			    public void run() {
					// compute parm object
					GenericParms parms = new GenericParms();
					try {
						parms.mStr = URLDecoder.decode(parm, "UTF-8");
					} catch (Exception e)
					{
						logger.log(Level.WARNING, e.getMessage(), e);
					}
					
					handleCallback(callback, parms);
			    }
			});
		}		
	}

	/**
	 * called by the JS libraries to open a dialog for adding a contact by asking the server for the person by id.
	 * The AddPartnerToGroupDialog is opened for the resolved person. 
	 * @param userId
	 */
	public static void AddToContacts(final String userId) 
	{
		Job job = new Job("resolve add contacts id") {

			protected IStatus run(IProgressMonitor monitor) 
			{
				final CommunityInternal community = getCommunity();
				// The name is resolved in a background job because it may wait for the server; the
				// dialog itself must be opened on the UI thread.
				final Person person = (Person) UserNameResolver.getLiveName(userId, community);
				
				// now show contact dialog (can only be shown from UI Thread)
				Display.getDefault().asyncExec(new Runnable() {
				    public void run() {
				    	try {
							PeopleService svc = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
					        if (null != community) {
					    		// The person is fetched again through PeopleService using the
					    		// resolved contact id and community id before being handed to the
					    		// dialog.
					    		Person communityPerson = svc.getPerson(person.getContactId(), community.getId(), false);

							    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					    		new AddPartnerToGroupDialog(shell, communityPerson).open();
					        }
				    	} catch (Exception e)
				    	{
				    		logger.log(Level.WARNING, e.getMessage(), e);					    	
				    	}
				    }
				});
				return Status.OK_STATUS;
			}
		
		};
		job.setSystem(true);
		job.schedule();
	}
	
	/**
	 * 
	 * called by the JS libraries to start a one-2-one chat with the specific userId.
	 * @param userId
	 * @return always true
	 */
	public static boolean startChat(final String userId) {
		logger.log(Level.FINE, "startChat begin");

		if (userId != null) {
			Job job = new Job("resolve start chat id") {

				protected IStatus run(IProgressMonitor monitor) {
					final CommunityInternal community = getCommunity();
					final Person person = (Person) UserNameResolver.getLiveName(userId, community);
					
					// now start the conversation (must be done in UI Thread)
					Display.getDefault().asyncExec(new Runnable() {
					    public void run() {
							try {
								PeopleService svc = (PeopleService) ServiceHub.getService(PeopleService.SERVICE_TYPE);
								// The conversation is started only when both a community and the
								// people service are available; errors are logged and otherwise
								// ignored.
								if (null != community && null != svc) {
									svc.createConversation(person);
								}
						}
						catch(Throwable t) {
							logger.log(Level.WARNING, t.getMessage(), t);
						}
					    }
					});;
					
					return Status.OK_STATUS;
				}
			
			};
			job.setSystem(true);
			job.schedule();
		}
		
		// True is returned immediately even for a null userId, before the chat has actually been
		// started.
		return true;
	}
	
	/**
	 * Returns the default community. This will be from the host community name
	 * for which is this widget is running for.
	 * @return default community
	 */
	static public CommunityInternal getCommunity() {
		CommunityServiceInternal comMgr = CommunityUtil.getCommunityMgr();
		// The community whose host matches mHostCommunityName takes precedence, and the first
		// match wins; the default community is used only when none matches.
		CommunityInternal[] komm = comMgr.getCommunitiesByHost(mHostCommunityName);
		if (null != komm && komm.length > 0) {
			return komm[0];
		}else {
			CommunityInternal community = comMgr.getDefaultCommunityInternal();
			return community;
		}
	}
	
	/**
	 * Sets status for default community. 
	 * @param status
	 */
	public static void setStatus(String status) {
		CommunityInternal community = getCommunity();
		if (null != community) {
			community.setStatus(status);
		}
	}

	/**
	 * Sets status and message for default community.
	 * 
	 * @param status
	 * @param message
	 */
	public static void setStatusText(String status,	String message) {
		CommunityInternal community = getCommunity();
		if (null != community) {
			community.setStatus(status, message);
		}
	}
	
	/**
	 * Opens the chat with the specified id
	 * @param chatId
	 * @param communityId
	 * @return
	 */
	public static boolean openChat(String chatId, String communityId)
	{
		// Returns false when no persistent chat implementation has been registered.
		if (persChatSvc != null)
			return persChatSvc.openChat(chatId, communityId);				
		return false;
	}

	static void handleCallback(final Object callback, final Object parms) 
	{
		try {
			// The callback is matched by reflection, so any object with a public
			// handleEvent(Object) method works; a missing method or an exception thrown inside it
			// is swallowed without logging.
			Method m = callback.getClass().getMethod("handleEvent", new Class<?>[] {Object.class});
			m.invoke(callback, parms);
		} catch (Exception e) {
			// failures of the callback are ignored
		}
	}

	/**
	 * This Java method is called by the JS library when usersstatus for a set of usernames should get registered
	 * @param windowUid
	 * @param statusCallback
	 * @param statusTextCallback
	 * @param communityId
	 * @param names
	 */
	public static void registerNamesForAwareness (final String windowUid, final Object statusCallback, final Object statusTextCallback, final String communityId, final String[] names)
	{	
		logger.log(Level.FINE, "registerNamesForAwareness begin for " + windowUid);

		if (names == null)				return;
		
		Job job = new Job("register awareness") {
			protected IStatus run(IProgressMonitor monitor) {									

				// The community looked up here is not used; names are always resolved against
				// getCommunity().
				if (communityId == null) {
					final CommunityInternal community = getCommunity();					
					if (community != null) {
						community.getId();
					}	
				} 
				try {
					// setup info
					RegisteredPersonListener info = new RegisteredPersonListener();
					info.mWindowUid = windowUid;

					// keep for unregistering
					windowListeners.add(info);
					
					// create real listener
					info.mListener = new PropertyChangeListener(){
						public void propertyChange(final PropertyChangeEvent event){
				    		// Only status and statusText changes are forwarded; all other person
				    		// properties are ignored.
				    		if(event.getPropertyName().equals("status")||event.getPropertyName().equals("statusText")) {
				    			// run asynchronously in UI thread
				    			Display.getDefault().asyncExec(new Runnable() {
				    			    public void run() {
				    			    	// must be a person
				    			    	if (!(event.getSource() instanceof Person))
				    			    		return;
				    			    	Person person = (Person) event.getSource();

				    			    	// get name for person from persons
				    			    	String name = "";
				    			    	// Listeners are searched newest first and the search stops
				    			    	// at the first entry for this window, so when a window
				    			    	// registers more than once only its latest registration
				    			    	// supplies names.
				    			    	for (int i = windowListeners.size() -1; i >= 0; i--) {
				    			    		RegisteredPersonListener info = windowListeners.get(i);
				    			    		if (!windowUid.equals(info.mWindowUid)) {
				    			    			continue;
				    			    		} 
				    			    		
				    			    		if (info.mPersons != null) {
					    			    		for (int j = 0; j < info.mPersons.length; j++) {
					    			    			if (info.mPersons[j].getContactId().equals(person.getContactId())) {
					    			    				name = info.mNames[j];
					    			    				break;					    			    				
					    			    			}				    			    			
					    			    		}
				    				    	}
				     			    		break;												    			    	
				    			    	}
				    			    	// An empty name means the source person is not registered
				    			    	// for this window, and no callback is made.
				    			    	if (name.equals("")) {
				    			    		return;				    			    		
				    			    	}
				    			    	
				    			    	PropertyContainer pr = new PropertyContainer(person.getCommunityId(), 
		    			    			    									event.getPropertyName(), 
		    			    			    									String.valueOf(event.getOldValue()),
		    			    			    									String.valueOf(event.getNewValue()),
		    			    			    									name);
				    			    		
				    			    	if(event.getPropertyName().equals("status")) {
				    			    		handleCallback(statusCallback, pr);
				    			    	} else {
				    			    		handleCallback(statusTextCallback, pr);
				    			    	} //else
				    			    }//run
				    			});//asyncexec
				    		}//if
						}//propertyChange
					};//PropertyChangeListener

					final ArrayList<Person> tempPersons = new ArrayList<Person>();
					final ArrayList<String> tempNames = new ArrayList<String>();
					
					// register listener with the person
					for (int i = 0; i < names.length; i++) {
						final String name = names[i];
						final Person person = (Person)UserNameResolver.getLiveName(name, getCommunity());
			   			if(person != null) {
			   				tempPersons.add(person);
			   				tempNames.add(name);
					    	person.addPropertyChangeListener(info.mListener);
					    	
							// update all bindings
							// run asynchronously in UI thread
			    			Display.getDefault().asyncExec(new Runnable() {
							    public void run() {
							    	// Each newly registered person gets an initial status and
							    	// status text push, with "0" and "" as the old values, so the
							    	// page shows current presence before any change event.
							    	PropertyContainer pr = new PropertyContainer(person.getCommunityId(), 
							    			"status", 
							    			"0",
							    			String.valueOf(person.getStatus()),
							    			name);
					    			handleCallback(statusCallback, pr);
	    			    			
					    			pr = new PropertyContainer(person.getCommunityId(), 
					    					"statusText", 
					    					"",
					    					person.getStatusMessage(),
					    					name);
					    			handleCallback(statusTextCallback, pr);
			    				}
			    			});
						   }//if
					}//for
					
					// mPersons and mNames are set only after all listeners are attached, so an
					// event arriving before then finds mPersons null and is dropped because the
					// name stays empty.
					info.mPersons = tempPersons.toArray(new Person[tempPersons.size()]);
					// mNames holds only the names that resolved, so index j pairs each person
					// with its own name.
					info.mNames = tempNames.toArray(new String[tempNames.size()]);
										
				} catch ( Exception e ) {
					logger.log(Level.FINE, "registerNamesForAwareness exception", e);				
					logger.log(Level.WARNING, e.getMessage(), e);				
				}
				
				return Status.OK_STATUS;
			}
		};		
		job.setSystem(true);
		// Registration is delayed by one second and runs off the UI thread because resolving each
		// name may block on the server.
		job.schedule(1000);
	
		logger.log(Level.FINE, "registerNamesForAwareness end");
	}
	
	/**
	 * called from JS script to show a web page with the specified URL
	 * @param windowId
	 * @param url
	 * @param title
	 * @param wid
	 * @param hei
	 */
	public static void LaunchShellBrowser(final String windowId, final String url, final String title, final int wid, final int hei) {
		String tempUrl;
		
		// relative urls are resolved against the server base url
		String HTTP = "http";
		// Any URL beginning with "http", which includes "https", is treated as absolute; anything
		// else is appended to the server base URL without a separator.
		if (url.startsWith(HTTP)) {
			tempUrl = url;
		} else {
			tempUrl = HTTPUtils.getAdvancedServerBaseUrl() + url;
		}
		
		LaunchShellBrowser(windowId, tempUrl, title, wid, hei, JSServiceBridge.class);
	}	

	public static void closeXULRunnerWindow(final String windowId) {
		JSServiceBridgeUtils.closeXULRunnerWindow(windowId);
	}

	public static void unregisterNamesForAwareness(final String windowId) {
		JSServiceBridgeUtils.unregisterNamesForAwareness(windowId);
	}
	
	public static void sendEmail (final String userId) {
		Job job = new Job("resolve email id") {

			protected IStatus run(IProgressMonitor monitor) 
			{
				final CommunityInternal community = getCommunity();
				final Person person = (Person) UserNameResolver.getLiveName(userId, community);
				
				// now send the email (must be done in UI Thread)
				Display.getDefault().asyncExec(new Runnable() {
				    public void run() {
				    	// An unresolved user results in no email action.
				    	if (person != null)
				    		new SingleSendEmailAction(person.getContactId()).run();
				    }
				});
				return Status.OK_STATUS;
			}
		
		};
		job.setSystem(true);
		job.schedule();

	}
}
