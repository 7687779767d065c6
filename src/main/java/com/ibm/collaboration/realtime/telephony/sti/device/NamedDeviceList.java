package com.ibm.collaboration.realtime.telephony.sti.device;

/**
 * An instance of this class identifies a named list of devices
 */

public interface NamedDeviceList  {

	/*
	 * Returns an array of the the devices ids contained by this list. 
	 * 
	 * @return Returns the device ids of the list
	 */
	
	public String[] getDeviceList();
	/*
	 * Returns the id of the list.
	 * 
	 * @return Returns the id  of the list
	 */
	public String getId();		
	
	/*
	 * Returns the name of the list.
	 * 
	 * @return Returns the name  of the list
	 */
	public String getName();
	
	
		
}
