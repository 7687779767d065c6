package com.ibm.rtccore;

/**
 * IRoomTracker provides a standard for taking care of tracking current rooms and status (has joined room) 
 * 
 * 
 */
public interface IRoomTracker {

	/**
	 * Add a joined space
	 */
	public void addJoinedSpace(String spaceId) ;

	/** 
	 * Remove a joined space
	 *
	 */
	public void removeJoinedSpace(String spaceId) ;
	
	/**
	 * Clear all the joined spaces
	 */
	public void clearJoinedSpaces();
	
	/**
	 * Return the number of joined spaces
	 *
	 */
	public int getJoinedSpaceCount();

	/** 
	 * Answers whether the space has been joined
	 */
	public boolean isJoined(String spaceId);
	
	/**
	 * Pass in whether this controller has joined a given space
	 */
	public void setJoined(String spaceId,boolean isJoined,UserInfoObject userInfo);
}
