package com.ibm.collaboration.realtime.telephony.sti.device;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STISerializable;

/**
 * An instance of this class identifies a single NamedDeviceList.
 */

public interface NamedDeviceListInternal extends NamedDeviceList, STISerializable {

	/**
	 * Setters used when building a list or reading it from a stream.
	 */
	public void setId(String id);
	public void setName(String name);	
    public void setDeviceList(String[] deviceIds);
    
	
	
}
