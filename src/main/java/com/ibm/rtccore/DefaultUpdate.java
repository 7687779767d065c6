/*
 * Holds the operations of one update for a single space in two structures: a flat list in arrival
 * order and a per-container index. addOperation writes the same memento to both, lookups search
 * only the index, and removeListOperation deletes from both. The timestamp defaults to creation
 * time and the refresh flag defaults to false.
 */
package com.ibm.rtccore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultUpdate implements Update {
	
	private final String spaceName;
	/**
	 * getOperations hands out this live list, so anything added to it directly bypasses the
	 * per-container index.
	 */
	private final List<OperationMemento> opertationList = new ArrayList<OperationMemento>();
	/**
	 * The LinkedHashMap keeps containers in first-seen order for getContainerNameList and
	 * toString.
	 */
	private final Map<String,List<OperationMemento>> opertationListByContainerName = new LinkedHashMap<String,List<OperationMemento>>();
	private long timestamp = System.currentTimeMillis();
	private boolean refresh = false;
	/**
	 * Static, so the lazily built list is shared by every instance.
	 */
	private static List<String> supportedOperationsList = null;
	
	public DefaultUpdate(String spaceName)
	{
		this.spaceName = spaceName;
	}

	@Override
	public String getSpaceName() {
		return spaceName;
	}
	
	@Override
	public List<OperationMemento>getOperations()
	{
		return opertationList;
	}
	
	@Override
	public List<String>getContainerNameList()
	{
		// Returns a copy of the keys, so callers can change it without touching the index.
		return new ArrayList<String>(opertationListByContainerName.keySet());
	}
	
	
	@Override
	public List<OperationMemento> getOperationsForContainer(String containerName) {
		List<OperationMemento> list = opertationListByContainerName.get(containerName);
		// The empty list for an unknown container is not stored, so adding to it has no effect on
		// this update.
		if(list==null){
			list = new ArrayList<OperationMemento>();
		}
		return list;
	}
	
	
	@Override
	public boolean hasUpdateForContainer(String containerName)
	{
		// Stays true after removeListOperation empties a container, because the key is never
		// removed from the index.
		if(getContainerNameList().contains(containerName))
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public String getValue(String containerName, String key)
	{
		String value = null;
		List<OperationMemento> mementos = getOperationsForContainer(containerName);
		// The first operation whose key matches wins; if none matches, the result is null. For
		// example, with change k=1 then change k=2, the result is 1.
		for(OperationMemento memento : mementos)
		{
			if(memento.getKey().equals(key))
			{
				value = memento.getValue();
				break;
			}
		}
		return value;
	}
	

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public boolean isRefresh() {
		return refresh;
	}

	@Override
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
	
	
	/**
	 * Checks if there is an operation in the container with the given key.
	 *  
	 * @param containerName the container to look in
	 * @param key the key to look for
	 * @return boolean
	*/
	@Override
	public boolean containsMapUpdate(String containerName, String key)
	{
		boolean containsMapUpdate = false;
		List<OperationMemento> mementos = getOperationsForContainer(containerName);
		for (OperationMemento mementosItem : mementos)
		{
			// Matches on key for any operation type in the container; each memento's key must be
			// non-null because it is the receiver of equals.
			if (mementosItem.getKey().equals(key))
			{
				containsMapUpdate = true;
				break;
			}
		}
		return containsMapUpdate;
	}
	
	

	/**
	 * Checks if there is an operation in the container with the given value.
	 * 
	 * @param containerName the container to look in
	 * @param value the value to look for
	 * @return boolean
	*/
	@Override
	public boolean containsListUpdate(String containerName, String value)
	{
		boolean containsListUpdate = false;
		List<OperationMemento> mementos = getOperationsForContainer(containerName);
		for (OperationMemento mementosItem : mementos)
		{
			// Compares values whatever the operation name is, so a map operation with an equal
			// value also counts as a match.
			if (mementosItem.getValue().equals(value))
			{
				containsListUpdate = true;
				break;
			}
		}
		return containsListUpdate;
	}
	
	
	/**
	 * Removes only the first match, from both the per-container list and getOperations(), which
	 * is what gets applied.
	 */
	public void removeListOperation(String containter, String value)
	{
		List<OperationMemento> mementos = getOperationsForContainer(containter);
		// If the container is unknown, the loop runs over an empty list and nothing is removed.
		for (OperationMemento memento : mementos)
		{
			if (memento.getValue().equals(value))
			{
				getOperationsForContainer(containter).remove(memento);
				opertationList.remove(memento);
				// The loop stops right after the removal, which both keeps the first-match-only
				// rule and ends the for-each before the changed list can throw
				// ConcurrentModificationException.
				break;
			}
		}
	}
	
	
	/**
	 * Duplicates are allowed; the same memento object goes into both structures so that later
	 * removals can find it in each.
	 */
	protected void addOperation(OperationMemento operation)
	{
		//add to regular list
		opertationList.add(operation);
		
		// add to by container name list
		List<OperationMemento> list = opertationListByContainerName.get(operation.getContainerName());
		if(list==null)
		{
			list = new ArrayList<OperationMemento>();
			opertationListByContainerName.put(operation.getContainerName(), list);
		}
		list.add(operation);
	}

	
	protected List<String> getSupportedOperationList()
	{
		// The list is built on first call with the three names change, add and remove.
		if(supportedOperationsList==null)
		{
			supportedOperationsList = new ArrayList<String>();
			supportedOperationsList.add("change");
			supportedOperationsList.add("add");
			supportedOperationsList.add("remove");
		
		}
		return supportedOperationsList;
	}

	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		// Output runs container by container; for example, container users with one operation of
		// empty key and value a prints users, a newline, then a tab, the operation name, a tab and
		// [a]. A non-empty key k adds [k]: before the value.
		for(String containerName : opertationListByContainerName.keySet())
		{
		    builder.append(containerName);
		    builder.append("\n");
		    List<OperationMemento> mementos = getOperationsForContainer(containerName);
		    for(OperationMemento memento : mementos)
		    {
		        builder.append("\t"+memento.getOperationName()+"\t");
		        if(!memento.getKey().equals("")){
		            builder.append("["+memento.getKey()+"]:");
		        }
		        builder.append("["+memento.getValue()+"]\n");
		    }
		}
		return builder.toString();
	}
}
