package com.ibm.workplace.noteswc.listeners;

/**
 * This listener will be called when the user logs out.
 */
public interface INotesLogoutListener {

	/**
	 * @param sessionClosed <code>true</code> means the logout has succeeded and
	 *                     the Domino Java session is closed.
	 *                     <code>false</code> means the logout UI has been 
	 *                     terminated by the user and Notes session is
	                       still logged in.
	 */
	void handleNotesLogout(boolean sessionClosed);
}
