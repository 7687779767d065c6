/*
 * Holds a service address and a Sametime ID as two mutable strings, both null until set; the
 * setters store any value unchecked.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public class ServiceInfo 
{
	public String getServiceAddress()
	{
		return _serviceAddress;
	}
	public void setServiceAddress(String addr)
	{
		_serviceAddress = addr;
		
	}
	public String getSametimeId()
	{
		return _sametimeId;
	}
	public void setSametimeId(String id)
	{
		_sametimeId = id;
	}
	
	private String _serviceAddress = null;
	private String _sametimeId = null;
	
}
