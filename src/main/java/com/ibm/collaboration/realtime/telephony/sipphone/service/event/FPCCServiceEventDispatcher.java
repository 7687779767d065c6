/*
 * Process-wide singleton that builds an event from a type and Properties, then passes it
 * synchronously to each registered FPCCServiceListener.
 */
package com.ibm.collaboration.realtime.telephony.sipphone.service.event;

import java.util.Properties;

import org.eclipse.core.runtime.ListenerList;

public class FPCCServiceEventDispatcher {
	
	private static final FPCCServiceEventDispatcher INSTANCE = new FPCCServiceEventDispatcher();
	private ListenerList _listeners = new ListenerList();
	private FPCCServiceEventFactory _factory = new FPCCServiceEventFactory();
	
	private FPCCServiceEventDispatcher() {
		// empty constructor
	}
	
	public static FPCCServiceEventDispatcher getInstance() {
		
		return INSTANCE;
	}

	public void addListener(final FPCCServiceListener listener)
	{
		_listeners.add(listener);
	}
	
	public void removeListener(final FPCCServiceListener listener)
	{
		_listeners.remove(listener);
	}
	
	/**
	 * One event is built per call and shared by all listeners; an exception from a listener ends
	 * the loop, so later listeners miss the event.
	 */
	public void dispatchEvent(String type, Properties properties) {
		
		FPCCServiceEvent event = _factory.createFpccServiceEvent(type, properties);
		
		if (!_listeners.isEmpty())
		{
			final Object[] listeners = _listeners.getListeners();
			for (int index = 0; index < listeners.length; index++)
			{
				((FPCCServiceListener) listeners[index]).processServiceEvent(event);
			}
		}
	}
}
