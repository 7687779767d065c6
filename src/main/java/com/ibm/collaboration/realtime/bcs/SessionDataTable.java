/*
 * Stores SessionData objects by session ID in a Hashtable, so adding under an existing ID replaces
 * the earlier entry. Purging swaps in a new empty table.
 */
package com.ibm.collaboration.realtime.bcs;

import java.util.Hashtable;

public class SessionDataTable
	{
	private Hashtable<String,SessionData> table = new Hashtable<String,SessionData>(2);
	
	public SessionData getSessionObject (String ID) {
		return table.get(ID);
		}
		
	public void addSessionObject (String ID, SessionData session) {
		table.put (ID, session);
		}
		
	public void removeSessionObject (String ID) {
		table.remove(ID);
		}
	
	public void purgeSessionsData() {
		table = new Hashtable<String,SessionData>(2);
		}
	}
