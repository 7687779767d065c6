package com.ibm.collaboration.realtime.contacts.search;

/**
 * The GroupInfo interface represents information about a 
 * group.
 * 
 *
 */
public interface GroupInfo extends Node {
	
	/**
	 * Group type 'Public'.
	 */
	@SuppressWarnings("nls")
	public static final String PUBLIC   = "public"; //$NON-NLS-1$
	
	/**
	 * Group type 'Private'.
	 */
	@SuppressWarnings("nls")
	public static final String PRIVATE  = "private"; //$NON-NLS-1$
	
	/**
	 * Group type 'External'.  
	 */
	@SuppressWarnings("nls")
	public static final String EXTERNAL = "external"; //$NON-NLS-1$
	
	/**
	 * A method to return the description of the awareness group.
	 * 
	 * @return a string
	 */
	String getDescription();
	
	/**
	 * A method to return expanded state of the awareness group.
	 * <br>When false, the expanded state for the group is unknown, so we should 
	 * <br> show a list that can be expanded.
	 * 
	 * @return true when the group is already expanded
	 */
	boolean isExpanded();
	
	/**
	 * A method to return the list of members for group if available 
	 * 
	 * @return array of members of the group or null
	 */
	Node[] getMembers();
	
	/**
	 * A method to return the group type
	 * 
	 * @return be 'public', 'private', or 'external'
	 */
	String getGroupType();
}
