package com.ibm.collaboration.realtime.capability;

import java.util.EventObject;

/**
 * 
 * @see ICapabilityService
 * 
 */
public class CapabilityEvent extends EventObject 
{
	/**
	 * Event kinds returned by getType(). Re-registering an existing capability with a null or
	 * unchanged value sends TYPE_REGISTER again; TYPE_CHANGED is sent only when a different
	 * non-null value is stored.
	 */
	public final static int TYPE_REGISTER = 1;
	public final static int TYPE_UNREGISTER = 2;
	public final static int TYPE_CHANGED = 3;
	
	private final String capabilityId;
	private final String capabilityVal;
	private final String communityId;
	private final int 	type;
	
	public CapabilityEvent(Object source, int type, String capabilityId, String capabilityVal, String communityId) 
	{
		super(source);
		this.type = type;
		this.capabilityId = capabilityId;
		this.capabilityVal = capabilityVal;
		this.communityId = communityId;
	}

	/**
	 * @return event type
	 */
	public int getType() 
	{
		return type;
	}

	/**
	 * @return String capability ID
	 */
	public String getCapabilityId() 
	{
		return capabilityId;
	}

	/**
	 * @return String capability value
	 */
	public String getCapabilityValue() 
	{
		return capabilityVal;
	}
	
	/**
	 * @return String community ID or null for global
	 */
	public String getCommunityId() 
	{
		return communityId;
	}
}
