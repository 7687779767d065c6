package com.ibm.collaboration.realtime.telephony.sti.service;

import com.ibm.collaboration.realtime.telephony.event.CallEvent;

/**
 * The STI call service event dispatcher.
 */
public class STICallEventDispatcher implements Runnable
{
    /**
     * Resolved once when the class is first loaded, so every dispatcher shares whatever instance
     * existed at that moment, even a null one.
     */
    private static final STICallServiceProvider _stiCallServiceProvider = STICallServiceProvider.getInstance();
    private final CallEvent _event;

    /**
     * Constructor.
     * @param event The call event
     */
    public STICallEventDispatcher(final CallEvent event)
    {
        super();
        _event = event;
    }

    /**
     * @return the call event to dispatch
     */
    public CallEvent getCallEvent()
    {
        return _event;
    }

    /**
     * {@inheritDoc}
     */
    public void run()
    {
        // Runs on the worker's single-thread executor, so events reach the provider one at a time
        // in queue order.
        _stiCallServiceProvider.dispatchEvent(_event);
    }
}
