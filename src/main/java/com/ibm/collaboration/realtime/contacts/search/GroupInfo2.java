package com.ibm.collaboration.realtime.contacts.search;

/**
 * Extends the GroupInfo interface with the number of members of the group.
 * */
public interface GroupInfo2 extends GroupInfo {
	
	/**
	 * 
	 * @return the number of members of the group
	 */
	int getSize();
	
	/**
	 * 
	 * @param size sets the number of members in this group
	 */
	void setSize(int size);

}
