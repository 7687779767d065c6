/*
 * Listens for composite application UI events and forwards lifecycle notices to Notes over the IPC
 * dispatcher. event() finds the application URL for close, load-failure and open-failure events,
 * reports all three as "ApplicationClosed", and ignores every other type. The two sendEvent
 * overloads post an "ApplicationOpen" notice or a cache on/off setting. Each path builds a
 * LifecycleRequest, renders it as XML text, and posts it only when
 * NotesNativeCalls.isCorrectNotesVersion() returns true.
 */
package com.ibm.workplace.noteswc.cahandler;

import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIAdapterListener;
import com.ibm.rcp.portal.app.ui.service.CompositeApplicationUIEvent;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.wps.app.cai.CompositeApplicationService;
import com.ibm.wps.app.catalog.CompositeApplicationEntry;

import java.net.URL;
import java.util.logging.Logger;

public class LifecycleHandler implements CompositeApplicationUIAdapterListener {
	// Keep only one instance of this class
	public static LifecycleHandler _handler = null;
	/**
	 * Fetched lazily on the first event and kept. While it stays null, each event retries the
	 * lookup and returns without sending anything.
	 */
	private CompositeApplicationService _caService=null;
	
	private static final Logger s_logger=NotesWcLogger.get();
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static LifecycleHandler getInstance(){
		if(_handler == null)
			_handler = new LifecycleHandler();
		
		return _handler;
	}
	
	public void event(CompositeApplicationUIEvent caEvent) {
		URL appUrl=null;
		String eventType=caEvent.getType();



		if(_caService==null){
			_caService=NoteswcPlugin.getDefault().getCAService();
		}
		if (_caService==null)
		{
			//Gracefully return as CA Service cannot be initialized.  
			return;
		}
		// For a close, the URL comes from the catalog entry found by the event's GUID. If there is
		// no entry, nothing is posted.
		if ( eventType.compareTo("ApplicationClosed") ==0){
			CompositeApplicationEntry caEntry=_caService.getApplication(caEvent.getGuid());
			
			if(caEntry==null){
				return;
			}
		 
			appUrl=caEntry.getURL();
		}
		else if ( eventType.compareTo("ApplicationLoadFailed") ==0){
			// Failure events carry their URL directly. Renaming the type makes the request
			// identical to an ordinary close.
			appUrl = caEvent.getUrl();
			eventType = "ApplicationClosed" ;
		}
		else if ( eventType.compareTo("ApplicationFailedToOpen") ==0){
			appUrl = caEvent.getUrl();
			eventType = "ApplicationClosed" ;
		}
		else
			return;
		
		// A null appUrl gives an empty name, so no attributes are added and a bare
		// managecalifecycle element is still posted.
		LifecycleRequest manageDB=new LifecycleRequest();
		manageDB.addLifecycleRequest(appUrl, eventType);
		if(NotesNativeCalls.isCorrectNotesVersion()){
				NotesDispatcherService.getInstance().postMessage(manageDB.toString());
		}
	}
	
	
	/**
	 * Posts an "ApplicationOpen" request whose name is the reduced form of appUrl.
	 */
	public void sendEvent(URL appUrl) {

		LifecycleRequest manageDB=new LifecycleRequest();
		manageDB.addLifecycleRequest(appUrl, "ApplicationOpen");
		
		if(NotesNativeCalls.isCorrectNotesVersion()){
				NotesDispatcherService.getInstance().postMessage(manageDB.toString());
		}
	}
	
	/**
	 * Posts only an enableCACache attribute set to "true" or "false", with no application name or
	 * event.
	 */
	public void sendEvent(boolean bEnableCache) {

		LifecycleRequest manageDB=new LifecycleRequest();
		manageDB.addLifecycleRequest(bEnableCache);
		
		if(NotesNativeCalls.isCorrectNotesVersion()){
				NotesDispatcherService.getInstance().postMessage(manageDB.toString());
		}
	}
	

	
	

}
