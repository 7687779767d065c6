/*
 * Keeps one process-wide registry of capabilities, each keyed by ID plus an optional community ID,
 * where null means global, and tells listeners of every register and unregister. Both operations
 * find the entry through getCapability, change the shared Vector, then send a CapabilityEvent to
 * each listener synchronously on the caller's thread. The shorter overloads pass a null community,
 * so they act only on global entries.
 */
package com.ibm.collaboration.realtime.capability.internal;

import com.ibm.collaboration.realtime.capability.Capability;
import com.ibm.collaboration.realtime.capability.CapabilityEvent;
import com.ibm.collaboration.realtime.capability.ICapabilityListener;
import com.ibm.collaboration.realtime.capability.ICapabilityService;
import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.osgi.util.NLS;

/**
 * The capability service allows components to register any of the capabilities. The service
 * allows for a String ID for all capabilities. A String value is also optionally allowed.
 * It is up to the component to determine the value String representation.
 */
public class CapabilityServiceImpl implements ICapabilityService 
{	
	/**
	 * Built eagerly when the class loads; getInstance returns this same object every time, so all
	 * callers share one registry.
	 */
	private static CapabilityServiceImpl capSvc = new CapabilityServiceImpl();
	
	private static final Logger logger = Logger.getLogger(CapabilityServiceImpl.class.getPackage().getName());
	
	/**
	 * An ID appears at most once per community through registerCapability, since a match is
	 * updated in place rather than added again.
	 */
	private final Vector<Capability> capabilities;
	private final ListenerList capabilityListeners;
	
	/**
	 * Constructor is private so that other classes cannot instantiate this class directly 
	 */
	private CapabilityServiceImpl() {
		this.capabilities = new Vector<Capability>();
		this.capabilityListeners = new ListenerList();
	}
	
	/**
	 * Return the instance of the capability service
	 * 
	 * @return the capability service
	 */
	public static CapabilityServiceImpl getInstance() {
		return capSvc;
	}
	
	@Override
	public boolean registerCapability(String capabilityId, String capabilityValue, String capabilityDescription) {
		return registerCapability(capabilityId, capabilityValue, capabilityDescription, null);
	}
	
	@Override
	public boolean registerCapability(String capabilityId, String capabilityValue, String capabilityDescription, String communityId) {
		// Stays false when an existing entry is updated, so true means a new entry was added, even
		// though listeners are told in both cases.
		boolean success = false;
		Capability cap = getCapability(capabilityId, communityId);
		
       	if (cap != null)     	{
			// A null or unchanged value sends TYPE_REGISTER; any other value sends TYPE_CHANGED.
			// For example, an entry holding "true" registered again as "false" sends CHANGED, but
			// registered again as "true" sends REGISTER.
			if (capabilityValue == null || capabilityValue.equals(cap.getValue())) {
				cap.setValue(capabilityValue);
	           	notifyCapabilityListeners(new CapabilityEvent(this, CapabilityEvent.TYPE_REGISTER, capabilityId, capabilityValue, communityId));// send event
			} else {
				cap.setValue(capabilityValue);
	           	notifyCapabilityListeners(new CapabilityEvent(this, CapabilityEvent.TYPE_CHANGED, capabilityId, capabilityValue, communityId));// send event
			}          	
    	}
    	else
    	{        		
    		Capability capability = new Capability(capabilityId, capabilityValue, capabilityDescription, communityId);
    		capabilities.add(capability);
    		success = true;
           	notifyCapabilityListeners(new CapabilityEvent(this, CapabilityEvent.TYPE_REGISTER, capabilityId, capabilityValue, communityId));// send event
    	}
		 	
		return success;
	}
	
	private Capability getCapability(String capabilityId, String communityId) {
		Capability cap = null;
		// Scans a clone, so a concurrent add or remove cannot break the loop. A null community
		// matches only global entries; a non-null one must be equal to the entry's community.
		for (Capability candidate : (Vector<Capability>)capabilities.clone()) {
			if (candidate.getId().equals(capabilityId)) {
				if (communityId == null) {
					if (candidate.getCommunityId() == null) {
						cap = candidate;
						break;
					}
				} else if (communityId.equals(candidate.getCommunityId())) {
					cap = candidate;
					break;
				}
			}
		}
		return cap;
	}
	
	@Override
	public boolean unregisterCapability(String capabilityId) {
		return unregisterCapability(capabilityId, null);
	}
	
	@Override
	public boolean unregisterCapability(String capabilityId, String communityId) {
		boolean success = false;
		Capability capToRemove = getCapability(capabilityId, communityId);
		
		if (capToRemove != null)
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.CapabilityServiceImpl_0+capabilityId);
			}
			capabilities.remove(capToRemove);
			success = true;
        	// The event carries the value the removed entry last held.
        	notifyCapabilityListeners(new CapabilityEvent(this, CapabilityEvent.TYPE_UNREGISTER, capabilityId, capToRemove.getValue(), communityId));// send event
		}
		else
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, NLS.bind(LogMessages.CapabilityServiceImpl_2, capabilityId));
			}
			// An ID that is not registered still returns true and sends TYPE_UNREGISTER, with a
			// null value.
			success = true;
        	notifyCapabilityListeners(new CapabilityEvent(this, CapabilityEvent.TYPE_UNREGISTER, capabilityId, null, communityId));// send event
		}
		
		return success;
	}
	
	/**
	 * This method will broadcast an event to all the listeners that have been registered
	 * 
	 * @param evt
	 */
	private void notifyCapabilityListeners(CapabilityEvent evt)
	{
		// Works on a snapshot array, so listeners may add or remove listeners during delivery; an
		// exception from one listener stops delivery to the rest and reaches the caller.
		Object[] listeners = capabilityListeners.getListeners();
		
		for (Object listener: listeners)
		{
			((ICapabilityListener)listener).handleCapabilityEvent(evt);
		}		
	}

	@Override
	public boolean isCapabilitySupported(String capabilityId, String communityId) {
		boolean enabled = false;
		Capability cap = getCapability(capabilityId, communityId);
		if (cap != null) {
			// Boolean.valueOf is true only for "true" in any letter case; a null or other value
			// gives false.
			enabled = Boolean.valueOf(cap.getValue());
		}
		return enabled;
	}
	
	@Override
	public List<Capability> getCapabilities()
	{
		// Returns the live Vector, so callers see later changes, and changes they make send no
		// events.
		return capabilities;
	}

	@Override
	public void addCapabilityListener(ICapabilityListener listener) {
		// Null listeners are ignored; ListenerList also skips a listener equal to one it already
		// holds.
		if (null != listener)
			capabilityListeners.add(listener);
	}

	@Override
	public void removeCapabilityListener(ICapabilityListener listener) {
		capabilityListeners.remove(listener);		
	}
	
}
