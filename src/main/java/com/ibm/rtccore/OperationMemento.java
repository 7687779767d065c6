/*
 * Holds one immutable operation on a named container: its operation name, container type, key,
 * value and timestamp. It answers questions about that operation. The is* predicates compare the
 * operation name or container type with the class constants, ignoring case. The key helpers split
 * dotted keys. The JSON helpers parse the value on demand and return null, after logging, when
 * parsing fails.
 */
package com.ibm.rtccore;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OperationMemento {
	
	public static final String ADD_OPERATION = "add";
	public static final String CHANGE_OPERATION = "change";
	public static final String REMOVE_OPERATION = "remove";
	public static final String REMOVE_MAP_OPERATION = "removeContainer";
	
	public static final String LIST_TYPE = "list";
	public static final String MAP_TYPE = "map";
	public static final String CHANNEL_TYPE = "channel";

	private final String containerName;
	private final String containerType;
	private final String operationName;
	private final String key;
	private final String value;
	private long timeOfOperation;
	

	/**
	 * Logger
	 */
	protected static final Logger logger = Logger.getLogger(OperationMemento.class.getPackage().getName());

	
	/**
	 * Leaves timeOfOperation at its default of 0, so getTimeStamp returns 0 for mementos built
	 * this way.
	 */
	public OperationMemento(String containerName, String containerType, String operationName, String key, String value) {
		this.containerName = containerName;
		this.containerType = containerType;
		this.operationName = operationName;
		this.key = key;
		this.value = value;
	}
	
	public OperationMemento(String containerName, String containerType, String operationName, String key, String value, long timeOfOperation) {
		this.containerName = containerName;
		this.containerType = containerType;
		this.operationName = operationName;
		this.key = key;
		this.value = value;
		this.timeOfOperation = timeOfOperation;
	}
	
	public String getContainerName() {
		return containerName;
	}
	
	public String getContainerType() {
		return containerType;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getOperationName() {
		return operationName;
	}
	
	public long getTimeStamp() {
		return timeOfOperation;
	}
	
	
	/**
	 * Matching ignores case, so "CHANGE" and "change" both count. A null operation name makes this
	 * check throw NullPointerException, and the other operation checks do the same.
	 */
	public boolean isChange() {
		return operationName.equalsIgnoreCase(CHANGE_OPERATION);
	}
	
	public boolean isAdd() {
		return operationName.equalsIgnoreCase(ADD_OPERATION);
	}
	
	public boolean isRemove() {
		return operationName.equalsIgnoreCase(REMOVE_OPERATION);
	}
	
	public boolean isMapRemoval() {
		return operationName.equalsIgnoreCase(REMOVE_MAP_OPERATION);
	}
	
	public boolean isList() {
		return containerType.equalsIgnoreCase(LIST_TYPE);
	}
	
	public boolean isMap() {
		return containerType.equalsIgnoreCase(MAP_TYPE);
	}
	
	public boolean isChannel() {
		return containerType.equalsIgnoreCase(CHANNEL_TYPE);
	}
	
	public String getValue() {
		return value;
	}
	
	/**
	 * If the key consists of prefixes separated by a dot, then get the first
	 * element and return it.
	 * 
	 * @return first portion of the key value
	 */
	public String getKeyPrefix() {
		// Example: "user.name.first" gives "user", and a key without a dot is returned whole. ".x"
		// gives the empty string because split yields an empty first element.
		String key = this.key;
		if (this.key.indexOf('.') > -1) {
			// if key compound, return its prefix
			String[] temp = this.key.split("\\.");
			key = temp[0];
		}
		return key;
		
	}
	
	
	/**
	 * If the key consists of prefixes separated by a dot, then return all
	 * elements after the first one, concatenated without separators.
	 * 
	 * @return key value
	 */
	public String getKeySuffix() {
		// Example: "user.name.first" yields "namefirst". "a." yields the empty string because
		// split drops the trailing empty element, leaving only "a".
		String key = this.key;
		if (this.key.indexOf('.') > -1) {
			// if key compound, return everything after its prefix
			String[] temp = this.key.split("\\.");
			StringBuffer sb = new StringBuffer();
			for (int i = 1; i <temp.length; i++)  {
				sb.append(temp[i]);
			}
			key = sb.toString();
		} 
		return key;
	}
	
	
	/**
	 * Returns null when the value cannot be parsed as a JSON object; the IOException is logged as
	 * a warning, not thrown.
	 */
	public JSONObject getValueAsJson() {
		JSONObject ret = null;
		try {
			ret = JSONObject.parse(getValue());
		} catch (IOException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		return ret;
	}
	
	/**
	 * Same contract as getValueAsJson, but the value is parsed as a JSON array.
	 */
	public JSONArray getValueAsJsonArray() {
		JSONArray ret = null;
		try {
			ret = JSONArray.parse(getValue());
		} catch (IOException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		return ret;
	}
	
}
