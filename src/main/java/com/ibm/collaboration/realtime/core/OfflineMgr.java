package com.ibm.collaboration.realtime.core;

/**
 * Class to maintain flag indicating user wishes to work
 * in offline mode.
 * 
 * This class is not thread safe.
 */
public class OfflineMgr {
	
	private static OfflineMgr offlineMgr = new OfflineMgr();

	/**
	 * Neither volatile nor synchronized, so a value set on one thread may not be seen by another.
	 */
	private boolean isOffline;
	
	private OfflineMgr() {}
	
	/**
	 * @return instance of this class
	 */
	public static OfflineMgr getInstance() {
		return offlineMgr;
	}
	
	/**
	 * 
	 * @return true if the user wants to work in offline mode and false otherwise.
	 */
	public boolean isWorkingOffline() {
		return isOffline;
	}
	
	/**
	 * Allows for flag of offline mode to be set.
	 * 
	 * @param offline is true if user wants to work in offline mode and false otherwise
	 */
	public void setIsWorkingOffline(boolean offline) {
		isOffline = offline;
	}
}
