package com.ibm.rtccore;

import java.util.List;

/**
 * A batch of container operations for one space. Refresh updates carry full state, and the others
 * carry incremental changes.
 */
public interface Update {
	
	/**
	 * Is this a refresh cycle
	 * @return refresh indication
	 */
	public boolean isRefresh(); 
	
	/**
	 * Set refresh to either on or off
	 * @param value for refresh to be either true or false
	 */
	public void setRefresh(boolean value);
	
	/**
	 * Get update timestamp.
	 * @return update timestamp
	 */
	public long getTimestamp();
	
	/**
	 * Set the current update's timestamp.
	 * @param timestamp of the current update, in long representation
	 */
	public void setTimestamp(long timestamp);
	
	/**
	 * 
	 * @return name of the space associated with this update
	 */
	public String getSpaceName();
	
	/**
	 * Get the value of a state update operation.
	 * @param namespaceName identifying the namespace
	 * @param key identifying the portion of the namespace to be updated
	 * @return new updated value
	 */
	public String getValue(String namespaceName, String key);

	/**
	 * Get all the operations associated with the update.
	 * @return list of operations
	 */
	public List<OperationMemento> getOperations();
	
	/**
	 * Get state operation updates associated with a particular state namespace
	 * @param namespaceName for which change operations are required
	 * @return list of change operations associated with the specific namespace.
	 */
	public List<OperationMemento> getOperationsForContainer(String namespaceName);
	
	/**
	 * Determine if this update has state associated with a particular name space
	 * @return boolean value indicating relevance of update to the namespace in question.
	 */
	public boolean hasUpdateForContainer(String namespaceName);
	
	/**
	 * Names of the containers touched by this update. XmlUpdateEncoder encodes them in this order.
	 */
	public List<String> getContainerNameList();
	
	/**
	 * Answers whether this update changes the given key in the named map or list container.
	 */
	public boolean containsMapUpdate(String nsName, String key);
	
	public boolean containsListUpdate(String nsName, String key);
	
	
}
