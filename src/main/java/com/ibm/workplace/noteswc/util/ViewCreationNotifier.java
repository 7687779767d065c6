package com.ibm.workplace.noteswc.util;

import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.workplace.noteswc.NotesWcDefaultJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.views.NotesView;

import java.util.Hashtable;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 * A singleton class to register listeners for different NotesView creations. After any Notes View is created
 * the listeners corresponding to that viewCreate will be notified with appropriate data.
 *
 * 
 */
public class ViewCreationNotifier {
	
	//The singleton instance 
	private static ViewCreationNotifier _instance = null;
	
	//A map of key (view id or control handle) to listenerList
	private Hashtable _listenerList = new Hashtable();
	
	//Get the singleton instance.
	public synchronized static ViewCreationNotifier getInstance() {
		if(_instance == null)
			_instance = new ViewCreationNotifier();
		
		return _instance;
	}	
	
	//private constructor for singleton class
	private ViewCreationNotifier() {
		//NOP
	}
	
	//Add a listener for a view creation to the list kept for the given key
	public synchronized void registerListener(Object key, Listener listener) {
		
		if(NotesWcLogger.get().isLoggable(Level.FINE))
			NotesWcLogger.get().fine("ViewCreationNotifier:Added key: " + key + " and listener: " + listener);
		
		// One ListenerList is kept per key. A key can be an Integer control handle or a view id
		// string, and both kinds share this table.
		Object object = _listenerList.get(key);
		ListenerList lList;
		// Create a new list if one doesn't exist
		if (object==null)
			lList = new ListenerList();
		else
			lList = (ListenerList)object;		
		lList.add(listener);
		_listenerList.put(key, lList);
	}
	
	//Remove a listener for a view creation.
	public synchronized void unregisterListener(Object key, Listener listener) {
		if(NotesWcLogger.get().isLoggable(Level.FINE))
			NotesWcLogger.get().fine("ViewCreationNotifier:Removed key: " + key + " and listener: " + listener);
		
		ListenerList object = (ListenerList)_listenerList.get(key);
		if(object==null)
			return;
		
        object.remove(listener);

		// The key is dropped once its last listener is removed, so notifyListeners does not
		// schedule a job for a key with nothing left to call.
		if (object.isEmpty())
			_listenerList.remove(key);
	}	
	
	//Notify all the listeners listening a particular view.
	public void notifyListeners(IWorkbenchPart part, int notesControlId) {
		if(NotesWcLogger.get().isLoggable(Level.FINE))
			NotesWcLogger.get().fine("notifying view creation listeners for part" + 
					part + " and NotesControlId: "+ notesControlId);
		
		// Boxed so it matches keys registered as Integer handles; Hashtable lookup uses equals.
		final Integer hwndKey = new Integer(notesControlId);
		
		String viewHWNDStr = null;
		if( part instanceof IViewPart )
			viewHWNDStr = SWTHelper.getFullViewID((IViewPart)part);
		final String viewIdKey = viewHWNDStr;
		
		// The job is scheduled only if some listener is registered under either key. This check is
		// not synchronized, so registrations made after it are still seen when the job runs.
		if ( _listenerList.get(hwndKey) != null || (viewIdKey != null && _listenerList.get(viewIdKey) != null) ) {
			//Notify the listeners on a separate job
			Job uiJob = new NotesWcDefaultJob("Notify View Creation", part) {
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					Event e = new Event();
					e.doit = true;
					// The event data is the job's data; anything that is not a NotesView is
					// flagged as "headless" in the text field.
					e.data = getData();
					// Relies on autounboxing of the Integer handle into the int detail field.
					e.detail = hwndKey;
					if (e.data != null && !(e.data instanceof NotesView)) {
						e.text = "headless";
					}
					
					//Run the Handlers registered against the HWND first
					Object object = _listenerList.get(hwndKey);
					if (object != null) {
						// getListeners returns a snapshot, so listeners that unregister during
						// handleEvent do not disturb the loop.
						Object[] list = ((ListenerList)object).getListeners();
						for(int i=0; i<list.length; i++)
						{
							Listener l = (Listener)list[i];
							l.handleEvent(e);
						}
					}
					
					//Run the Handlers registered against the ViewID next
					if (viewIdKey != null) {
						// Listeners for the view id run after the handle listeners and receive the
						// same Event object, so changes made by earlier handlers are visible to
						// later ones.
						object = _listenerList.get(viewIdKey);
						if (object != null) {
							Object[] list = ((ListenerList)object).getListeners();
							for(int i=0; i<list.length; i++)
							{
								Listener l = (Listener)list[i];
								l.handleEvent(e);
							}
						}
					}
					
					return Status.OK_STATUS;
				}
			};
			// Runs as a hidden system job at interactive priority so notification happens soon
			// without showing progress to the user.
			uiJob.setPriority(Job.INTERACTIVE);
			uiJob.setSystem( true );
			uiJob.schedule();
		}
	}
	
	/**
	 * @param nsfDoc The Notes view whose creation is announced.
	 *
	 */
	public void notifyListeners(NotesView nsfDoc) {
		// Skips views that are null or have no native control yet, since there would be no handle
		// to notify with.
		if (nsfDoc != null && nsfDoc.getNotesControl() != null) 
			notifyListeners(nsfDoc, nsfDoc.getNotesControl().getHandleNative());
	}
}
