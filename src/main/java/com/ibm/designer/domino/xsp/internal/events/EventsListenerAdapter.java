package com.ibm.designer.domino.xsp.internal.events;

/**
 * <code> EventsListenerAdapter </code> class implements an adapter for interface 
 * {@link IEventsListener}
 *
 */
public class EventsListenerAdapter implements IEventsListener{

    @Override
    public void newEvent() {}
    
    @Override
    public void newElement() {}

    @Override
    public void updateServerOptions() {}
    
    @Override
    public void updateEventsPanel() {}

    @Override
    public void updateServerScript() {}

    @Override
    public void updateClientScript() {}
	
}
