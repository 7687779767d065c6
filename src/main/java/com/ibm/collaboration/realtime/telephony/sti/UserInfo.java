/*
 * Carries one user's display name, Sametime ID, telephony user ID and unified number as mutable
 * strings, each null until its setter runs.
 */
package com.ibm.collaboration.realtime.telephony.sti;

public class UserInfo 
{
	public String getDisplayName()
	{
		return _displayName;
	}
	public void setDisplayName(String name)
	{
		_displayName = name;
	}
	public String getSametimeId()
	{
		return _sametimeId;
	}
	public void setSametimeId(String id)
	{
		_sametimeId = id;
	}
	public String getTelephonyUserId()
	{
		return _telephonyUserId;
	}
	public void setTelephonyUserId(String id)
	{
		_telephonyUserId = id;
	}
	public String getUnifiedNumber()
	{
		return _unifiedNumber;
	}
	public void setUnifiedNumber(String number)
	{
		_unifiedNumber = number;
	}
	private String _displayName = null;
	private String _sametimeId = null;
	private String _telephonyUserId = null;
	private String _unifiedNumber = null;
	
	/**
	 * Builds the Object default text followed by bracketed labelled fields in Sametime ID,
	 * telephony ID, display name, number order; unset fields print as "null" because
	 * StringBuffer.append writes null references that way.
	 */
	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append(super.toString());
		result.append("[");
		result.append("SametimeId:");
		result.append(_sametimeId);
		result.append(" TelephonyUserId:");
		result.append(_telephonyUserId);
		result.append(" DisplayName:");
		result.append(_displayName);
		result.append(" UnifiedNumber:");
		result.append(_unifiedNumber);
		result.append("]");
		return result.toString();
	}
}
