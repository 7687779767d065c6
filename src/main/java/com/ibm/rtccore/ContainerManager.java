/*
 * Keeps the state of one space as named lists and named maps of value and timestamp pairs.
 * applyOperation mutates that state one operation at a time, and the addListOperations and
 * addMapOperations pair rebuild the whole state as list add and map change operations inside a
 * DefaultUpdate. Containers are created on first lookup. The refreshNeeded flag starts true and is
 * kept only here; this class never reads it.
 */
package com.ibm.rtccore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to manage a single space. Maintains the state for a space, manages the
 * container state, as well as applying updates and creating refresh updates.
 */
public class ContainerManager {
	private final String spaceName; 
	/**
	 * LinkedHashMap keeps containers in first-seen order, so snapshots list them in the order they
	 * were created.
	 */
	private final Map<String,List<TimeStampMemento>> listsByName = new LinkedHashMap<String,List<TimeStampMemento>>();
	private final Map<String,Map<String,TimeStampMemento>> mapsByName = new LinkedHashMap<String,Map<String,TimeStampMemento>>();
	
	/**
	 * Starts true, so a new manager reports that it needs a refresh until a caller clears the
	 * flag.
	 */
	private boolean refreshNeeded = true;
	public ContainerManager(String spaceName)
	{
		this.spaceName = spaceName;
	}
	
	/**
	 * Returns the spacename associated with this container
	 */
	public String getSpaceName()
	{
		return spaceName;
	}
	
	protected void applyUpdate(Update update)
	{
		for(OperationMemento memento : update.getOperations())
		{
			applyOperation(memento);
		}
	}
	
	protected void applyOperation(OperationMemento memento)
	{
		// A map change stores or overwrites the key, a map remove drops the key, a list add
		// appends even if the value is already present, and a list remove deletes every equal
		// value; any other memento leaves the state unchanged.
		if(memento.isMap())
		{
			// The lookup creates the container even for a remove, so a remove on an unknown name
			// leaves an empty map that later snapshots visit without emitting operations.
			Map<String,TimeStampMemento> mapForName = this.getMapForName(memento.getContainerName());
			if(memento.isChange())
			{
				TimeStampMemento newMemento = new TimeStampMemento(memento.getValue(),memento.getTimeStamp());
				mapForName.put(memento.getKey(), newMemento);
			}
			else if(memento.isRemove())
			{
				mapForName.remove(memento.getKey());
			}
		}
		else if(memento.isList())
		{
			List<TimeStampMemento> listForName = this.getListForName(memento.getContainerName());
			if(memento.isAdd())
			{
				TimeStampMemento newMemento = new TimeStampMemento(memento.getValue(),memento.getTimeStamp());
				listForName.add(newMemento);
			}
			else if(memento.isRemove())
			{
				this.removeEntryFromList(listForName, memento.getValue());
			}
		}
	}
	
	protected void removeEntryFromList(List<TimeStampMemento> listForName, String value) {
		// Removal goes through the iterator so that deleting during the walk does not throw
		// ConcurrentModificationException. Every match is removed, not only the first, and value
		// must be non-null because it is the receiver of equals.
		for (Iterator<TimeStampMemento> it = listForName.iterator(); it.hasNext();) {
			TimeStampMemento mem = it.next();
			if (value.equals(mem.getOperationValue())) {
				it.remove();
			}
		}
	}
	
	/**
	 * Returns the live stored list, so callers who change it change this space's state.
	 */
	public List<TimeStampMemento> getListForName(String name)
	{
		List<TimeStampMemento> list = listsByName.get(name);
		if(list==null)
		{
			list = new ArrayList<TimeStampMemento>();
			listsByName.put(name, list);
		}
		return list;
	}
	
	public Map<String,TimeStampMemento>getMapForName(String name)
	{
		Map<String,TimeStampMemento> map = mapsByName.get(name);
		if(map==null)
		{
			map = new LinkedHashMap<String,TimeStampMemento>();
			mapsByName.put(name, map);
		}
		return map;
	}
	
	protected void addListOperations(DefaultUpdate update)
	{
		for(String containerName : listsByName.keySet())
		{
			addListOperations(containerName,listsByName.get(containerName),update);
		}
	}
	
	protected void addListOperations(String containerName, List<TimeStampMemento>list, DefaultUpdate update)
	{
		for(TimeStampMemento memento : list)
		{
			// List snapshot operations carry an empty key and the stored timestamp; for example,
			// list users holding a then b yields two add operations with values a and b in that
			// order.
			update.addOperation(new OperationMemento(containerName,
					"list", "add","",memento.getOperationValue(),memento.getOperationTimeStamp()));
		}
	}
	
	protected void addMapOperations(DefaultUpdate update)
	{
		for(String containerName : mapsByName.keySet())
		{
			addMapOperations(containerName,mapsByName.get(containerName),update);
		}
	}
	
	protected void addMapOperations(String containerName, Map<String,TimeStampMemento>map, DefaultUpdate update)
	{
		// Keys come out in insertion order; overwriting an existing key keeps its original
		// position.
		for(String key : map.keySet())
		{
			TimeStampMemento time = map.get(key);
			update.addOperation(new OperationMemento(containerName,
					"map", "change",key,time.getOperationValue(),time.getOperationTimeStamp()));
		}
	}


	/**
	 *  Returns true if a refresh is needed for this container
	 */
	protected boolean isRefreshNeeded() {
		return refreshNeeded;
	}


	/**
     * Sets whether a refresh is needed for this space
     */
	protected void setRefreshNeeded(boolean refreshNeeded) {
		this.refreshNeeded = refreshNeeded;
	}
	
	
		
}
