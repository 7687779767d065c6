/*
 * Receives IPC events carrying an XML registration or unregistration payload and mirrors them into
 * the property broker. handleEvent parses the bytes with NotesPBReader and branches on the message
 * kind. Unregistration goes to unRegisterProperties. Registration loads the owner's WSDL,
 * activates its actions, localizes titles and then attaches the native window to its owner.
 * Per-owner counts in _WSDLMap let repeated registrations of one owner share a single WSDL load,
 * and the broker entries are unregistered only when the count falls to its last instance.
 * _InBuiltWSDLMap stops the bundled inbuilt.wsdl from loading twice for an owner until that owner
 * is unregistered.
 */
package com.ibm.workplace.notes.pb;

import com.ibm.rcp.propertybroker.property.Action;
import com.ibm.rcp.propertybroker.property.ActionController;
import com.ibm.rcp.propertybroker.property.Property;
import com.ibm.rcp.propertybroker.property.PropertyController;
import com.ibm.rcp.propertybroker.service.PropertyBroker;
import com.ibm.rcp.propertybroker.service.PropertyBrokerException;
import com.ibm.rcp.propertybroker.service.PropertyBrokerFactory;
import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.workplace.notes.cache.NotesCache;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;
import com.ibm.workplace.noteswc.util.ViewCreationNotifier;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.osgi.framework.Bundle;

/**
 * 
 * 
 * Event Handler for Registration msgs coming from Notes/Domino
 * On receipt of the event, responsible for 
 * a) Parsing the XML payload
 * b) Load WSDLs referred in the Payload
 * c) Activate the actions defined in the Payload
 * d) Set NLS Strings for Actions/Properties defined in Payload
 * e) Add instance to corresponding OwnerIDs
 * 
 */
public class RegistrationHandler implements IpcListener {

	
	/**
	 * Native window handles of registered instances, shared by all handler instances; this class
	 * only ever adds to it.
	 */
	private static HashSet _handleSet = new HashSet();
	
	// Keeping track of WSDLs loaded for multiple PB_REGISTER msgs
	// based on OwnerId
	private HashMap _WSDLMap = new HashMap();
	
	// OwnerIDs for which the builtin WSDL has been loaded
	private HashSet _InBuiltWSDLMap = new HashSet();
	
	
	/**
	 * The lock covers only returning the reference; handleEvent adds to the returned set outside
	 * it.
	 */
	public synchronized static HashSet getHandleSet(){
		return _handleSet;
	}
	
	
	/**
	 * PropertyBroker Event handler
	 * Response to PB_REGISTER msgs.
	 * Parses XML msg, loads WSDLs, activates actions, set
	 * NLS strings, registers instance to that OwnerId
	 * 
	 */
	public void handleEvent(IpcEvent event) {
		
	   Object data = event.data;
	   
	   // Only property broker messages are handled
	   if (event.type != 11)
	   {
	   		return;
	   }
	   
	   // Payloads that are not a byte array are dropped without logging.
	   if ( data instanceof byte[] )
	   {
			byte[] xmlMsg  = (byte[]) data;
			NotesPBReader pbReader = null;
			
			try{
	 
				// A parse failure stops processing here, before any broker call or count change.
				pbReader = new NotesPBReader(new ByteArrayInputStream(xmlMsg));
				// Parser the XML payload
				pbReader.Parse();
				
				// OwnerId that maps properties to a instance of a view container
				String ownerId = pbReader.getOwnerID();
				
				if(pbReader.isUnregister()){
					// Received PB_UNREGISTER msg
					unRegisterProperties(ownerId);
				}
				else{
					
					// PB_REGISTER msg
					
					// perf ID
					long _t1 = System.currentTimeMillis();
					
					// Only the first registration for an owner does the setup; later ones just
					// raise the count. Trace: first register finds no entry, 0 becomes 1; a second
					// reads 1 and stores 2; two unregisters then go 2 to 1, and at 1 tear
					// everything down.
					int refCount = 0;
					if(!(_WSDLMap.containsKey(ownerId))){
						
						// Get details from cache if any
						NotesCache cache = new NotesCache(ownerId,pbReader.getServerUrl(),pbReader.getDBName(), pbReader.getRepID());
						// The cache is synced before its WSDL URL and directory are read.
						cache.sync();
						
						// Get WSDL-URL
						String wsdlUrl = cache.getWsdlURL()==null ? pbReader.getWsdlUrl() : cache.getWsdlURL();
						
						// The cached URL wins over the payload's. If neither exists no WSDL is
						// loaded, but activateActions still runs for whatever actions the broker
						// already has for the owner.
						if(wsdlUrl!=null){
							if (NotesWcLogger.get().isLoggable(Level.FINEST))
								NotesWcLogger.get().finest("Loading WSDL : " + wsdlUrl + " with OwnerID : " + ownerId);
							
							// Load WSDL
							loadWSDL(ownerId,wsdlUrl);
							refCount = 0;
							
						}
						// activate actions
						activateActions(ownerId, pbReader.getWinHandle());
						
						// Set NLS Strings
						if(cache.isSynced()&& cache.getDirectory()!=null)
							setNLSStrings(ownerId,"file:///" + cache.getDirectory() + File.separator);
						
					}else{
						// Get instance count
						refCount = ((Integer)_WSDLMap.get(ownerId)).intValue();
						
					}
					// Runs on both branches, so the stored value is the number of registrations
					// seen for this owner since its last full unregistration.
					refCount++;
					
					// Save instance count
					_WSDLMap.put(ownerId,new Integer(refCount));
											
					if (NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().finest("WSDL refCount during Registration with OwnerID : " + ownerId + " = " + refCount); 
					
					// Add the instance to list of Handles
					RegistrationHandler.getHandleSet().add(new Integer(pbReader.getWinHandle()));
					
					// Add the Instance to its owner
					addInstanceToOwner(ownerId,pbReader.getWinHandle(), pbReader.isHeadlessDB(), pbReader.isOutline(), pbReader.isViewContainer());
					
					long _t2 = System.currentTimeMillis();
					if ( PerformanceDataLogger.getInstance().isEnabled() ) 
						PerformanceDataLogger.getInstance().log("Total time taken for Registration : " + (_t2 - _t1) );
				}
			}
			catch(ParserException e){
				// Errors are only logged at FINEST and the event is not retried; an exception
				// thrown after the count is stored leaves it incremented.
				if (NotesWcLogger.get().isLoggable(Level.FINEST))
					NotesWcLogger.get().finest("Exception during Parsing of PB_REGISTER Response XML : " + e.getMessage());
			}
			catch(Exception th){
				if (NotesWcLogger.get().isLoggable(Level.FINEST))
					NotesWcLogger.get().finest("Exception during Register and Activate operations : " + th.getMessage());
			}
	   }	   
	}
	/**
	 * LoadWSDL
	 * 
	 * @param OwnerID
	 * @param wsdlUrl
	 */
	private void loadWSDL(String OwnerID,String wsdlUrl){
		try{
			 // perf id
	    	  long _t1 = System.currentTimeMillis();
	    	  // Registers the WSDL under OwnerID with a new NotesPropertyBrokerHandler. Only a
	    	  // malformed URL is caught here; other exceptions reach the caller.
	    	  PropertyBrokerFactory.loadWSDL(new URL(wsdlUrl), new NotesPropertyBrokerHandler(),null,OwnerID);
	    	  long _t2 = System.currentTimeMillis();
	    	  if ( PerformanceDataLogger.getInstance().isEnabled() ) 
	    		  PerformanceDataLogger.getInstance().log("Total time to Load WSDL : " + (_t2 - _t1));
	    	  		    	  
		}
		catch(MalformedURLException e){
			if (NotesWcLogger.get().isLoggable(Level.FINEST))
				NotesWcLogger.get().finest("Exception while Loading WSDL from URL :" + wsdlUrl + " : " + e.getMessage());
		}
	}
	/**
	 * Sets NLS strings for actions/properties from NLS bundles
	 * 
	 * @param OwnerID
	 * @param baseUrl
	 */
	private void setNLSStrings(String OwnerID,String baseUrl){
		// perf Id
		long _t1 = System.currentTimeMillis();
		
		PropertyBroker broker = PropertyBrokerFactory.getBroker();
		NSFUtility utility = null;
		// A null baseUrl makes both passes read the plugin's resource strings through
		// NotesWcLogger instead of an NSFUtility bundle; registerInBuiltActions relies on this.
		if(baseUrl!=null)
			utility = new NSFUtility(baseUrl);
		try{
			List  owners =  broker.getOwners();
			Iterator iterator = owners.iterator();
			Object owner = null;
			// Broker owner objects are matched to OwnerID by case-insensitive toString; with no
			// match the property pass is skipped.
			while (iterator.hasNext()) {
				Object temp = iterator.next();
				if(temp!=null)
					if(OwnerID.equalsIgnoreCase(temp.toString())){
						owner = temp;
						break;
					}
			}
			if(owner!= null){
				 Property[] properties = broker.getProperties(owner);
				 for (int i=0; i<properties.length; i++) {
					 PropertyController prop = (PropertyController) properties[i];
					 String title = null;
					 String description = null;
					 if(utility !=null){
						 title = utility.getResourceString(prop.getTitle());
						 description = utility.getResourceString(prop.getDescription());
					 }
					 else{
						 title = NotesWcLogger.getResourceString(prop.getTitle());
						 description = NotesWcLogger.getResourceString(prop.getDescription());
					 }
					 // A key with no translation leaves the existing title or description
					 // unchanged.
					 if(title!=null)
						 prop.setTitle(title);
					 if(description!=null)
						 prop.setDescription(description);
					 
				 }
			 }
		}
		catch(PropertyBrokerException ex){
			if (NotesWcLogger.get().isLoggable(Level.FINEST))
				NotesWcLogger.get().finest("Exception during setNLSStrings on properties : " + ex.getMessage());
		}
		
		// A separate try, so a failure in the property pass still lets actions be localized;
		// actions are fetched by the OwnerID string, not the owner object.
		try{
		 Action[] actions = broker.getActions(OwnerID);
		 for (int i=0; i<actions.length; i++) {
			 ActionController act = (ActionController) actions[i];
			 String title = null;
			 String description = null;
			 if(utility !=null){
				 title = utility.getResourceString(act.getTitle());
				 description = utility.getResourceString(act.getDescription());
			 }
			 else{
				 title = NotesWcLogger.getResourceString(act.getTitle());
				 description = NotesWcLogger.getResourceString(act.getDescription());
			 }
			 if(title!=null)
				 act.setTitle(title);
			 if(description!=null)
				 act.setDescription(description);
			
		 }
		}
		catch(PropertyBrokerException ex){
			if (NotesWcLogger.get().isLoggable(Level.FINEST))
				NotesWcLogger.get().finest("Exception during setNLSStrings on actions : " + ex.getMessage());
		}
		
		// perf Id
		long _t2 = System.currentTimeMillis();
		if ( PerformanceDataLogger.getInstance().isEnabled() ) 
	    	  PerformanceDataLogger.getInstance().log("Total time to set NLS Strngs : "+ (_t2-_t1));
}
	
	/**
	 * UnregisterProperties
	 * 
	 * @param OwnerID
	 */
	private void unRegisterProperties(String OwnerID){
			// An OwnerID never registered has no entry, so unboxing throws and handleEvent's
			// generic catch logs it.
			int refCount = ((Integer) _WSDLMap.get(OwnerID)).intValue();
			if (NotesWcLogger.get().isLoggable(Level.WARNING))
				NotesWcLogger.get().finest("Reference Count During unRegistration with OwnerID " + OwnerID + " = " + refCount);
			// Other instances still use this owner, so only the count drops and broker entries
			// stay.
			if(refCount > 1){
				refCount--;
				_WSDLMap.put(OwnerID,new Integer(refCount));
			}
			else{
				// Unregister WSDL/Actions/Properties
				PropertyBroker broker = PropertyBrokerFactory.getBroker();
				try{
					broker.unregisterActions(OwnerID);
					broker.unregisterProperties(OwnerID);
					if (NotesWcLogger.get().isLoggable(Level.WARNING))
						NotesWcLogger.get().finest("Unregistered Properties and Aciton with OwnerID : " + OwnerID);
				}
				catch(PropertyBrokerException e){
					if (NotesWcLogger.get().isLoggable(Level.WARNING))
						NotesWcLogger.get().finest("Exception during unregistration of Properties : " + e.getMessage());
				}
				catch(Exception e){
					if (NotesWcLogger.get().isLoggable(Level.FINEST))
						NotesWcLogger.get().finest("Exception during unregistration of Properties : " + e.getMessage());
				}
					// Both entries are cleared even if broker unregistration failed, so the next
					// registration for this owner reloads its WSDL and, when needed, the built-in
					// one.
					_WSDLMap.remove(OwnerID);
					// Remove builtin WSDL 
					_InBuiltWSDLMap.remove(OwnerID);
			}	
	}
	/**
	 * Register an instance to a OwnerID
	 * The instance is the NotesView associated with the given native handle
	 * 
	 * Leans on the ViewCreationNotifier utility that will notify the reg handler of the NotesView
	 * instance creation
	 * 
	 * @param OwnerID
	 * @param hwndNative
	 */
	
	private void addInstanceToOwner(final String OwnerID, int hwndNative, boolean isHeadlessDB,
	                                boolean isOutline, boolean isViewContainer) {
		// Headless databases, outlines and view containers are not attached to a view; of these
		// only a view container gets the built-in actions.
		if ( isHeadlessDB || isOutline || isViewContainer ) {
			if ( isViewContainer )
				this.registerInBuiltActions(OwnerID);
			
			return;
		}
		
		IViewPart part = null;
		String viewID = null;
		
		
        // A zero handle means no window, so nothing is attached and no listener is registered.
        if ( hwndNative != 0 ) {
        	
        	IWorkbenchPart wbPart = NotesView.getNotesView(hwndNative);
        	// If no NotesView exists yet for the handle, part stays null and the listener below
        	// finishes the attachment once the view is created.
        	if ( wbPart instanceof NotesView && wbPart instanceof IViewPart ) {
        		part = (IViewPart) wbPart;
        		viewID = SWTHelper.getFullViewID(part);
		
				if ( NotesWcLogger.get().isLoggable(Level.WARNING) )
                    NotesWcLogger.get().finest("Calling addInstanceToOwner with viewID : " + viewID + " and OwnerID : " + OwnerID);
				// Built-in actions are registered for the owner before the view is linked to it.
				if ( ((NotesView) wbPart).enableBuiltInPB() )
					this.registerInBuiltActions(OwnerID);
				
				PropertyBrokerFactory.getBroker().addInstanceToOwner(viewID, OwnerID);
            }
        	
        	if ( part == null ) {
        		// the view is not ready but will be.
	        	ViewCreationNotifier.getInstance().registerListener(new Integer(hwndNative), 
	        					new Listener() {
			              							public void handleEvent(Event event) {
			              								Object part = event.data;
			              								
			              								// Process this listener only once.
			              								if ( event.doit && part instanceof NotesView && part instanceof IViewPart) {
                                                            String viewID = SWTHelper.getFullViewID((IViewPart) part);
                                                            
                                                            if ( ((NotesView) part).enableBuiltInPB() )
                                                                registerInBuiltActions(OwnerID);

                                                            PropertyBrokerFactory.getBroker().addInstanceToOwner(viewID, OwnerID);

                                                            if ( NotesWcLogger.get().isLoggable(Level.WARNING) )
			              									    NotesWcLogger.get().finest("Calling addInstanceToOwner with viewID : " + viewID + " and OwnerID :" + OwnerID);
			              									
                                                            // The listener removes itself using the handle read
                                                            // back from the view's control, so it attaches the
                                                            // view only once.
                                                            Integer hwnd = new Integer(((NotesView) part).getNotesControl().getHandleNative());
			              									ViewCreationNotifier.getInstance().unregisterListener(hwnd, this);
			              								}
			              							}
				              					}
	        	);
        	}
        }
	}
	
	/**
	 * registerInBuiltActions 
	 * 
	 * @param OwnerID
	 */
	private void registerInBuiltActions(String OwnerID) {
		
		// Runs at most once per owner until unRegisterProperties clears the entry.
		if ( !_InBuiltWSDLMap.contains(OwnerID) ) {
			try {
                Bundle bundle = NoteswcPlugin.getDefault().getContext().getBundle();
                // If the bundle lacks this entry, url is null and toExternalForm throws; the
                // warning is logged and the owner is not recorded, so a later call retries. A
                // malformed URL is swallowed inside loadWSDL, so in that case the owner is still
                // recorded.
                URL url = bundle.getEntry("wsdls/inbuilt.wsdl");
                if ( NotesWcLogger.get().isLoggable(Level.WARNING) )
            		NotesWcLogger.get().finest("Loading inbuild.wsdl : " + url + " with OwnderID : " + OwnerID);
                
                // LoadWSDL
                loadWSDL(OwnerID,url.toExternalForm());
                
                // Add to List of builtin WSDLS
                _InBuiltWSDLMap.add(OwnerID);
                
                // Set NLS Strings
                setNLSStrings(OwnerID,null);

            } 
            catch (Exception e) {
            	NotesWcLogger.get().warning("Error occurred while trying to preset inbuilt.wsdl : " + e);
            }
		}
	}
	
	/**
	 * activateActions that came on the registration msg
	 * 
	 * @param OwnerID
	 * @param hwndNative
	 */
	private void activateActions(String OwnerID, int hwndNative){
		
		try{
			PropertyBroker broker = PropertyBrokerFactory.getBroker();
			Action[] actions = broker.getActions(OwnerID);
			// A null or empty action list activates nothing.
			if ((actions != null) && (actions.length > 0))
	        {
				// activate each action
	            for (int i = 0; i < actions.length; i++)
	            {
	                Action act = actions[i];
	                try
	                {
	                	// A failure on one action is logged and the loop moves on to the rest.
	                	broker.activateAction(OwnerID, act.getName());
	                }
	                catch (PropertyBrokerException e)
	                {
	                	if (NotesWcLogger.get().isLoggable(Level.FINEST))
	        				NotesWcLogger.get().finest("Exception during action activation : " + e.getMessage());
	                }
	            }
	        }
		}
		catch(PropertyBrokerException e){
			// Reached only when listing the owner's actions fails; nothing is activated then.
			if (NotesWcLogger.get().isLoggable(Level.FINEST))
				NotesWcLogger.get().finest("Exception during action activation : " + e.getMessage());
		}
	}
}
