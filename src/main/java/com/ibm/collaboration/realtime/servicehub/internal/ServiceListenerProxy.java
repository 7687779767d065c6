package com.ibm.collaboration.realtime.servicehub.internal;

/**
 * An abstract class that subclasses extend for performing proxy behavior
 * against a service listener delegate. This class caches the delegate and
 * checks the load rules for whether the delegate should be loaded for a
 * given event.
 */
public abstract class ServiceListenerProxy {
    private Object delegate;
    private final ServiceListenerDelegateDesc svcListenerDesc;
    
    public ServiceListenerProxy(ServiceListenerDelegateDesc svcListenerDesc) {
        this.svcListenerDesc = svcListenerDesc;
    }
    
    /**
     * Returns true if the delegate should be loaded based on specific matching
     * criteria such as eventClasses.
     * 
     * @param event     community event or service object that serves as the
     *                  criteria for determining whether the delegate object
     *                  should be loaded
     * @return          True if the delegate should be loaded
     */
    protected boolean shouldLoad (Object event) {
        return svcListenerDesc.shouldLoad(event);
    }
    
    /**
     * Returns the registered LoadRule matching the event received.
     * 
     * @param event
     * @return          the matching LoadRule, or null if none matches
     */
    protected LoadRule getLoadRule (Object event) {
        return svcListenerDesc.getLoadRule(event);
    }
    
    protected boolean isDelegateLoaded () {
        if(delegate != null)
            return true;
        else
            return false;
    }
    
    public String getDelegateName() {
        return svcListenerDesc.getClassName();
    }
    
    
    /**
     * Returns the delegate object, loading it first if it has not been loaded
     * yet and the given event satisfies the load rules.
     *
     * @return the delegate, or null if it is not loaded
     */
    public synchronized Object getDelegate(Object event) {
        // Load rules are consulted only while nothing is loaded; if loading fails, null is
        // returned and the next event tries again.
        if (delegate == null && svcListenerDesc.shouldLoad(event)) {
            delegate = svcListenerDesc.getServiceListenerDelegate();
        }
        
        return delegate;
    }
}
