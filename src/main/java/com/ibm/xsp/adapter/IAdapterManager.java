package com.ibm.xsp.adapter;

/**
 * Turns an object of the hosting server (a request or a response of its own kind) into an object
 * of the named type. Put in the servlet context under the "adapter" attribute by the host.
 */
public interface IAdapterManager {

    /** The adapter of the object to the named type, or null where there is none. */
    Object loadAdapter(Object adaptable, String adapterTypeName);
}
