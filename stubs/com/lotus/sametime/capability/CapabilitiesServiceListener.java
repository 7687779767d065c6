/*
 * Stand-in for the community server's client toolkit (com.lotus.sametime): an in-process community
 * (see core.comparch.StandInServer). Only the members the client calls.
 */
package com.lotus.sametime.capability;

/** Told of the user's own capabilities and of those subscribed to. */
public interface CapabilitiesServiceListener {

	void capabilityServiceAvailable(CapabilityEvent event);

	void capabilityServiceUnavailable(CapabilityEvent event);

	void capabilityChanged(CapabilityEvent event);

	void capabilityRemoved(CapabilityEvent event);

	void myCapabilitySetFailed(CapabilityEvent event);

	void myCapabilityRemoveFailed(CapabilityEvent event);
}
