package com.ibm.collaboration.realtime.capability;

import java.util.List;

/**
 * The capability service allows components to register any of the capabilities. The service
 * allows for a String ID for all capabilities. A String value is also optionally allowed. 
 * It is up to the component to determine the value String representation.
 */
public interface ICapabilityService 
{
    /**
     * Capabilities are keyed by ID plus community ID, with null meaning global, so one ID can be
     * registered once globally and once per community. This key holds the product version, or
     * CAPABILITY_PRODUCT_VERSION_UNKNOWN when the version cannot be determined.
     */
    public final static String CAPABILITY_PRODUCT_VERSION = "com.ibm.st.cap.prodVersion"; //$NON-NLS-1$
    
    /** the value assigned to the c.i.s.prodVersion capability if the version cannot be determined */
    public static final String CAPABILITY_PRODUCT_VERSION_UNKNOWN = "unknown";//$NON-NLS-1$

	/**
     * This method is used to register a capability
   	 * 
   	 * @param capabilityId - the ID of the capability.
     * @param capabilityValue the value of the capability
     * @param capabilityDescription
     */
	public boolean registerCapability(String capabilityId, String capabilityValue, String capabilityDescription);
	
	/**
	 * This method is used to register a capability
	 * 
	 * @param capabilityId - the ID of the capability.
	 * @param capabilityValue the value of the capability
	 * @param capabilityDescription
	 * @param communityId - the ID of the community where the capability is being registered, or null if it is a global capability
	 */
	public boolean registerCapability(String capabilityId, String capabilityValue, String capabilityDescription, String communityId);
	
	/**
	 * Unregister a capability
	 * 
	 * @param capabilityId - the ID of the capability being unregistered.
	 * @return boolean - true if the capability was unregistered successfully; false otherwise
	 */
	public boolean unregisterCapability(String capabilityId);
	
	/**
	 * Unregister a capability
	 * 
	 * @param capabilityId - the ID of the capability being unregistered.
	 * @param communityId - the ID of the community where the capability is being unregistered, or null if it is a global capability
	 * @return boolean - true if the capability was unregistered successfully; false otherwise
	 */
	public boolean unregisterCapability(String capabilityId, String communityId);
	
	/**
	 * This method can be used to determine if a capability is supported. Client should use the value of the 
	 * capability to determine if it it enabled, not existence.
	 * 
	 * @param capabilityId - the ID of the capability
	 * @param communityId - the ID of the community to query the capability for, or null for global
	 * @return boolean - true if the capability is registered and its value is "true"; false otherwise
	 */
	public boolean isCapabilitySupported(String capabilityId, String communityId);
	
	/**
	 * This will return all capabilities registered with the service
	 * @return the capabilities that have been registered with the service.
	 */
	public List<Capability> getCapabilities();
	
	/**
	 * Add a CapabilityListener
	 * 
	 * @param listener
	 */
	public void addCapabilityListener(ICapabilityListener listener);
	
	/**
	 * Remove a CapabilityListener
	 * 
	 * @param listener
	 */
	public void removeCapabilityListener(ICapabilityListener listener);
}
