package com.ibm.collaboration.realtime.servicehub;

/**
 * Used by the ServiceHub to initialize it's registered services if
 * the service implements this interface.
 */
public interface Initializable {

    /**
     * Initialize the registered service.
     */
    public void init() throws Exception;
}
