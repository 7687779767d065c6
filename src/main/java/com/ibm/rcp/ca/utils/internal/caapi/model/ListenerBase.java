package com.ibm.rcp.ca.utils.internal.caapi.model;

import com.ibm.rcp.ca.utils.internal.caapi.listeners.Event;
import com.ibm.rcp.ca.utils.internal.caapi.listeners.Listener;

import java.util.logging.Logger;

/**
 * <p>Base class for all event changes.</p>
 * 
 *
 */
public abstract class ListenerBase {
	private static Logger logger = Logger.getLogger(ListenerBase.class.getPackage().getName());
	private static final String CLAZZ = ListenerBase.class.getName();
	/**
	 * The arrays start with this many slots and grow by this many each time they are full. For
	 * example, the sizes go 2, 4, 6 after the 1st, 3rd and 5th adds.
	 */
	private static int GROW = 2;
	
	/**
	 * This runs in parallel with listeners. Slot i holds the event type for listeners[i], and 0
	 * marks an empty slot. Used slots are kept packed at the front.
	 */
	private int [] eventTypes = null;
	private Listener [] listeners = null;
	
	/*
	 * Get all the listeners registered with this class.
	 */
	public Listener [] getAllListeners(){
		logger.exiting( CLAZZ, "getAllListeners", listeners);
		// A null array means no listener has ever been added. Both arrays are created together, so
		// eventTypes is non-null past this check.
		if(listeners == null)
			return new Listener[0];
			
		//count number of listeners
		int i;
		int count = 0;		
		for(i = 0; i < eventTypes.length; i++){
			if(eventTypes[i] != 0)
				count++;
		}
		Listener [] all = new Listener[count];
		int idx = 0; 		
		for(i = 0; i < eventTypes.length; i++){
			if(eventTypes[i] != 0)
				all[idx++] = listeners[i];
		}		
		return all;
	}

	/*
	 * Get the listeners for the given event type
	 */
	public Listener [] getListeners(int eventType){
		logger.entering( CLAZZ, "getListeners", new Object[] { new Integer(eventType) });

		// This exits early before any listener has been registered.
		if(eventTypes == null){
			Listener [] none = new Listener[0];
			logger.exiting( CLAZZ, "getListeners", none);

			return none;
		}
		
		//count number of listeners for the event type
		int i;
		int count = 0;
		for(i = 0; i < eventTypes.length; i++){
			if(eventTypes[i] == eventType)
				count++;
		}
		
		if(count == 0){
			Listener [] none = new Listener[0];
			logger.exiting( CLAZZ, "getListeners", none );

			return none;
		}

		Listener [] all = new Listener[count];
		int idx = 0; 
		for(i = 0; i < eventTypes.length; i++){
			if(eventTypes[i] == eventType)
				all[idx++] = listeners[i];
		}	
		
		logger.exiting( CLAZZ, "getListeners", all );
		return all;
	}
	
	/*
	 * Remove the listener.  If we find a match we need to shift
	 * all of the data to fill in the hole.
	 * calls the listeners removed method if it is found
	 */
	public void removeListener(int eventType, Listener listener){
		logger.entering( CLAZZ, "removeListener", new Object[] { new Integer(eventType), listener});
		if(eventTypes == null)
			return;
		
		/*
		 * Search for match.  Once found shift array data.
		 * notify listener that is being removed.
		 */
		int i;
		for(i = 0; i < eventTypes.length; i++){
			if(eventTypes[i] == eventType){
				// The match is by identity, so an equal but different listener instance is not
				// removed. Only the first match is removed.
				if(listeners[i] == listener){				
					// The listener is told of its removal before the arrays are changed.
					listener.removed();
					int max = eventTypes.length - 1;
					// This shifts the later entries left by one to keep the used slots packed. For
					// example, removing index 1 of 4 moves entries 2 and 3 to positions 1 and 2.
					System.arraycopy(eventTypes, i+1, eventTypes, i, max-i);
					System.arraycopy(listeners, i+1, listeners, i, max-i);
					// This clears the last slot after the shift so that it reads as free.
					eventTypes[max] = 0;
					listeners[max] = null;
					logger.exiting( CLAZZ, "removeListener");
					return;
				}
			}
		}
		logger.exiting( CLAZZ, "removeListener" );
	}

	
	/*
	 * Add the Listener.  Will use the 0 value to detemine a null entry.
	 */
	public void addListener(int eventType, Listener listener){
		logger.entering( CLAZZ, "addListener", new Object[] { new Integer(eventType), listener});
		
		// A null listener is ignored silently.
		if(listener == null){
			logger.exiting( CLAZZ, "addListener" );

			return;
		}
		
		if(eventTypes == null){
			eventTypes = new int[GROW];
			listeners = new Listener[GROW];
		}
		
		/*
		 * Search for the end or a place to put it.
		 */		
		int i;
		int max = eventTypes.length - 1;
		// This scans backwards for the last used slot. It relies on the used slots being packed at
		// the front.
		for(i = max; i >= 0; i--){
			if(eventTypes[i] != 0)
				break;  //last used slot
		}
		
		/*
		 * space is available, store it
		 */
		int free = i + 1;
		// If free equals the array length, every slot is used and the arrays must grow.
		if(free != eventTypes.length){
			eventTypes[free] = eventType;
			listeners[free] = listener;
		}
		else{
			/*
			 * we need to grow and no space is available.
			 * Growing policy is set at GROW.  Grow and copy
			 * and then set the next logical value.  Should 
			 * not be out of bounds.
			 */
			logger.finest("Growing evetTypes and listener arrays");  //$NON-NLS-1$			
			
			// This grows both arrays by GROW, keeping the existing entries at the same indexes.
			// free then indexes the first new slot.
			int [] tmpInts = new int[eventTypes.length+GROW];
			System.arraycopy(eventTypes, 0, tmpInts, 0, eventTypes.length);
			eventTypes = tmpInts;

			Listener [] tmpListeners = new Listener[listeners.length+GROW];
			System.arraycopy(listeners, 0, tmpListeners, 0, listeners.length);
			listeners = tmpListeners;
			
			/*
			 * Store the data in the first new slot.
			 */
			eventTypes[free] = eventType;
			listeners[free] = listener;						
		}
		logger.exiting( CLAZZ, "addListener" );

	}
	
	
	/**
	 * Notifies all listeners registered for the type of the given event.
	 * 
	 */
	protected void notifyListeners(Event event){
		logger.entering( CLAZZ, "notifyListeners", new Object[] { event });

		// A null event or no registered listeners is a no-op.
		if(eventTypes == null || event == null){
			logger.exiting( CLAZZ, "notifyListeners" );
			return;
		}
		int i;
		// Listeners are called in registration order. A listener that adds or removes listeners
		// during the call does not change the snapshot being iterated.
		Listener [] snapshot = getListeners(event.getEventType());
		for(i = 0; i < snapshot.length; i++){
			snapshot[i].handleEvent(event);
		}	
		
		logger.exiting( CLAZZ, "notifyListeners" );
	
	}
}
