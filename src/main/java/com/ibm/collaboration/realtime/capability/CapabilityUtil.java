package com.ibm.collaboration.realtime.capability;

import com.ibm.collaboration.realtime.capability.internal.CapabilityServiceImpl;

import java.util.List;

/**
 * Client utility methods for the capability service are defined here. The real service functionality
 * is defined in the ICapabilityService interface
 * 
 * @see ICapabilityService
 */
public class CapabilityUtil 
{
	/**
	 * 
	 * @return ICapabilityService
	 */
	public static ICapabilityService getCapabilityService()
	{
		//return any instance of the ICapabilityService
		return CapabilityServiceImpl.getInstance();
	}
	
	/**
	 * 
	 * @return the capabilities currently registered with the service
	 */
	public static List<Capability> getCapabilities() {
		// This is the service's own backing list, not a copy, so adding or removing through it
		// changes the registry without notifying any listener.
		return getCapabilityService().getCapabilities();
	}
	
	/**
	 * Register a capability
	 * 
	 * @param capabilityId
	 * @param capabilityValue
	 * @param description
	 */
	public static void registerCapability(String capabilityId, String capabilityValue, String description) {
		// Registers a global capability, since the service passes a null community ID. The boolean
		// result is dropped, so callers cannot tell a new entry from an update.
		getCapabilityService().registerCapability(capabilityId, capabilityValue, description);
	}
	
	/**
	 * A null communityId behaves exactly like the three-argument overload.
	 */
	public static void registerCapability(String capabilityId, String capabilityValue, String description, String communityId) {
		getCapabilityService().registerCapability(capabilityId, capabilityValue, description, communityId);
	}
	
	/**
	 * Unregister a capability
	 * 
	 * @param capabilityId
	 */
	public static void unregisterCapability(String capabilityId) {
		// Removes only the global entry; entries registered under a community ID stay in place.
		getCapabilityService().unregisterCapability(capabilityId);
	}

	public static void unregisterCapability(String capabilityId, String communityId) {
		getCapabilityService().unregisterCapability(capabilityId, communityId);
	}
	
	/**
	 * Add a CapabilityListener
	 * 
	 * @param listener
	 */
	public static void addCapabilityListener(ICapabilityListener listener) {
		getCapabilityService().addCapabilityListener(listener);
	}
	
	/**
	 * Remove a CapabilityListener
	 * @param listener
	 */
	public static void removeCapabilityListener(ICapabilityListener listener) {
		getCapabilityService().removeCapabilityListener(listener);
	}
}
