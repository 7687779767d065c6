package com.ibm.rcp.ca.utils.internal.caapi.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Map that tracks which of its entries were modified or deleted.
 * 
 * NOTE: The map cannot contain null values or keys
 */
public class TrackMap implements Map {
	private static Logger logger = Logger.getLogger(TrackMap.class.getPackage().getName());
	private static final String CLAZZ = TrackMap.class.getName();
	
	private Map map;
	
	public TrackMap() {
		map = new HashMap();
	}
	
	/**
	 * Creates a new TrackMap from the provided map. Elements will be flagged
	 * as modified.
	 * @param map 
	 */
	public TrackMap(Map map) {
		logger.entering(CLAZZ, "TrackMap", new Object[] {map});
		this.map = new HashMap();
		// Every copied entry is wrapped as modified; a ValueBlob in the source is unwrapped first
		// so values are not wrapped twice.
		putAll(map);
		logger.exiting(CLAZZ, "TrackMap");
	}
	
	/* (non-Javadoc)
	 * @see java.util.Map#clear()
	 */
	public void clear() {
		logger.exiting(CLAZZ, "clear");
		// Entries are dropped outright and are not flagged, so cleared keys never show up in
		// getDeleted.
		this.map.clear();
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key) {
		logger.entering(CLAZZ, "containsKey", new Object[] {key});
		if(map.containsKey(key)) {
			boolean result = !((ValueBlob)map.get(key)).isDeleted;
			logger.exiting(CLAZZ, "containsKey", result);
			return result;
		}
		else {
			logger.exiting(CLAZZ, "containsKey", Boolean.FALSE);
			return false;
		}
		
	}

	/* (non-Javadoc)
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value) {
		logger.entering(CLAZZ, "containsValue", new Object[] {value});
		boolean result = false;
		// linear search on value
		for(Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			ValueBlob val = (ValueBlob)map.get(iter.next());
			// This throws if a stored value is null, which is one reason null values are not
			// allowed.
			if(val.getValue().equals(value)
					&& !val.isDeleted) {
				logger.exiting(CLAZZ, "containsValue", Boolean.TRUE);
				return true;
			}
		}
		logger.exiting(CLAZZ, "containsValue", Boolean.FALSE);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.Map#entrySet()
	 */
	public Set entrySet() {
		// Deleted entries are skipped and each entry holds its value, as in keySet and values.
		Map entries = new HashMap();
		for(Iterator iter = keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			entries.put(key, get(key));
		}
		Set result = Collections.unmodifiableSet(entries.entrySet());
		logger.exiting(CLAZZ, "entrySet", result);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public Object get(Object key) {
		logger.entering(CLAZZ, "get", new Object[] {key});
		ValueBlob vb = (ValueBlob)map.get(key);
		if(vb != null && !vb.isDeleted) {
			Object result = vb.getValue();
			logger.exiting(CLAZZ, "get", result);
			return result;
		}
		else {
			logger.exiting(CLAZZ, "get", null);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty() {
		// Deleted entries are not counted, matching size().
		boolean result = size() == 0;
		logger.exiting(CLAZZ, "isEmpty", result);
		return result;
		
	}

	/* (non-Javadoc)
	 * @see java.util.Map#keySet()
	 */
	public Set keySet() {
		Set result = new HashSet();
		for(Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			if(!((ValueBlob)map.get(key)).isDeleted)
				result.add(key);
		}
		result = Collections.unmodifiableSet(result);
		logger.exiting(CLAZZ, "keySet", result);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(Object key, Object value) {
		logger.entering(CLAZZ, "put", new Object[] {key, value});
		// Any earlier entry for the key, deleted or not, is replaced by a fresh blob that is
		// modified and not deleted.
		Object result = map.put(key, new ValueBlob(value, true));
		if(result != null && !((ValueBlob)result).isDeleted) {
			// When a key is replaced, the previous value is returned as Map.put specifies.
			Object previous = ((ValueBlob)result).getValue();
			logger.exiting(CLAZZ, "put", previous);
			return previous;
		}
		else {
			logger.exiting(CLAZZ, "put", null);
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(Map values) {
		logger.entering(CLAZZ, "putAll", new Object[] {values});
		for(Iterator iter = values.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			Object val = values.get(key);
			if(val instanceof ValueBlob) {
				this.map.put(key, new ValueBlob(((ValueBlob)val).getValue(), true));
			}
			else {
				this.map.put(key, new ValueBlob(val, true));
			}
		}
		logger.exiting(CLAZZ, "putAll");
	}

	/* (non-Javadoc)
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public Object remove(Object key) {
		logger.entering(CLAZZ, "remove", new Object[] {key});
		if(map.containsKey(key)) {
			ValueBlob vb = (ValueBlob)map.get(key);
			// This only marks the entry; the key stays in the map until clear().
			vb.delete();
			logger.exiting(CLAZZ, "remove", vb.getValue());
			return vb.getValue();
		}
		logger.exiting(CLAZZ, "remove", null);
		return null;
	}

	/* (non-Javadoc)
	 * @see java.util.Map#size()
	 */
	public int size() {
		logger.entering(CLAZZ, "size", new Object[] {});
		int deletions = getDeleted().size();
		// Live count = stored entries minus deleted ones. For example, 5 stored with 2 deleted
		// gives 3.
		int result = map.size() - deletions;
		logger.exiting(CLAZZ, "size", String.valueOf(result));
		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.Map#values()
	 */
	public Collection values() {
		logger.entering(CLAZZ, "values");
		Collection result = new ArrayList();
		// Values of deleted entries are skipped here.
		for(Iterator iter = map.values().iterator(); iter.hasNext();) {
			ValueBlob value = (ValueBlob)iter.next();
			if(!value.isDeleted)
				result.add(value.getValue());
		}
		result = Collections.unmodifiableCollection(result);
		logger.exiting(CLAZZ, "values", result);
		return result;
	}
	
	/**
	 * Marks all the \"isModified\" flags false. Useful for work 
	 * sessions were persisantor changes are common and expected
	 * or there is a need to differentate between changed objects. 
	 */
	public void resetModFlags() {
		logger.entering(CLAZZ, "resetModFlags");
		// Deleted flags are left as they are; only the modified flags are cleared.
		for(Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			ValueBlob vb = (ValueBlob)map.get(iter.next());
			if(vb.isModified) 
				vb.isModified = false;
		}
		logger.exiting(CLAZZ, "resetModFlags");
	}
	
	/**
	 * Gets a list of keys that have been modified since 
	 * the last persist. The list may contain elements marked
	 * for deletion or modification. 
	 * <strong>NOTE: resetModFlags() will effect the result of 
	 * this method</strong>
	 * @return List collection of keys
	 */
	public List getModified() {
		logger.entering(CLAZZ, "getModified");
		List result = new ArrayList();
		for(Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			if(((ValueBlob)map.get(key)).isModified)
				result.add(key);
		}
		result = Collections.unmodifiableList(result);
		logger.exiting(CLAZZ, "getModified", result);
		return result;
	}
	
	/**
	 * Gets a list of keys that have been deleted since the last persist.
	 * @return List collection of keys
	 */
	public List getDeleted() {
		logger.entering(CLAZZ, "getDeleted");
		List result = new ArrayList();
		for(Iterator iter = map.keySet().iterator(); iter.hasNext();) {
			Object key = iter.next();
			if(((ValueBlob)map.get(key)).isDeleted)
				result.add(key);
		}
		result = Collections.unmodifiableList(result);
		logger.exiting(CLAZZ, "getDeleted", result);
		return result;
	}
	
	public String toString() {
		logger.exiting(CLAZZ, "toString", this.map.toString());
		return this.map.toString();
	}
	
	/**
	 * Container object for Map values. Allows for metadata
	 * flags to be associated with the orignial value object.
	 *
	 */
	private class ValueBlob {
		private boolean isDeleted;
		private boolean isModified;
		private Object value;
		
		/**
		 * Constructor to create undeleted ValueBlob items with
		 * the given modified flag.
		 * @param value
		 * @param isModified
		 */
		public ValueBlob(Object value, boolean isModified) {
			logger.entering(CLAZZ, "ValueBlob", new Object[] {value, Boolean.valueOf(isModified)});
			
			this.value = value;
			this.isModified = isModified;
			
			logger.exiting(CLAZZ, "ValueBlob");
		}
		
		/**
		 * Creates an unmodified and undelted value blob
		 * @param value
		 */
		public ValueBlob(Object value) {
			logger.entering(CLAZZ, "ValueBlob", new Object[] {value});
			// This builds a separate throwaway object, so this instance keeps its defaults: value
			// null, not modified, not deleted.
			new ValueBlob(value, false);
			logger.exiting(CLAZZ, "ValueBlob");
		}
		
		public Object getValue() {
			logger.exiting(CLAZZ, "getValue", this.value);
			return this.value;
		}
		public void setValue(Object value) {
			logger.entering(CLAZZ, "setValue", new Object[] {value});
			this.value = value;
			isModified = true;
			isDeleted = false; // if we have set a value it can't be deleted
			logger.exiting(CLAZZ, "setValue");
		}
		public void delete() {
			logger.exiting(CLAZZ, "delete");
			isDeleted = true;
		}
		
		/***********************************************************
		 * THe following methods allow for this inner class to more
		 * replace the Object it is wrapping as seamlessly as possible.
		 *
		 */
		public String toString() {
			logger.exiting(CLAZZ, "toString", this.value.toString());
			return this.value.toString();
		}
		
		/**
		 * This compares the wrapped value with the argument as given, so two blobs holding equal
		 * values are not equal. hashCode is not overridden to match.
		 */
		public boolean equals(Object value) {
			logger.entering(CLAZZ, "equals", new Object[] {value});
			boolean result = this.value.equals(value);
			logger.exiting(CLAZZ, "equals", Boolean.valueOf(result));
			return result;
		}
	}
}
