/*
 * Abstract holder for one session's data, keyed by a session ID, with at most one listener.
 * Setting a listener notifies it once right away. Subclasses call fireSessionDataChanged to report
 * later changes, which does nothing while no listener is set.
 */
package com.ibm.collaboration.realtime.bcs;

public abstract class SessionData
	{
	String sessionID;
	SessionDataListener listener;
	
	public SessionData (String sessionID) {
		setSessionID(sessionID);
		}
		
	public String getSessionID () {
		return sessionID;
		}
		
	public void setSessionID (String ID) {
		this.sessionID = ID;
		}
		
	public SessionDataListener getSessionDataListner () {
		return listener;
		}
		
	public void setSessionDataListner (SessionDataListener listener) {
		this.listener = listener;
		fireSessionDataChanged();
		}
		
	public void removeSessionDataListner () {
		listener = null;
		}
		
	protected void fireSessionDataChanged () {
		if (listener != null) {
			listener.sessionDataChanged();
			}
		}
	}
