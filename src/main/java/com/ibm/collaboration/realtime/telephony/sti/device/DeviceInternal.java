/*
 * Combines the read-only Device view with STISerializable and adds setters for every device field;
 * DeviceImpl implements it, and its readFrom fills a device through these setters.
 */
package com.ibm.collaboration.realtime.telephony.sti.device;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

/**
 * An instance of this class identifies a single Communications Device.
 */

public interface DeviceInternal extends STISerializable,Device{
	public void setId(String id);
	public void setType(String type);
	public void setIsONS(boolean isEnabled);
	public void setIsSoftphone(boolean isSoftphone);
	public void setIsAssigned(boolean isAssigned);
	public void setIsPreferred(boolean isPreferred);
	public void setName(String name);
	/**
	 * In DeviceImpl, a new number is ignored once a number is set and the device counts as
	 * assigned.
	 */
	public void setNumber(String number);
	public void setRingNoAnswerTimeout(int ringNoAnswerTimeout);
	public void setDisplayNumber(String displayNumber);
}
