/*
 * Wraps a string-keyed attribute map for one directory entry, passing every read and write
 * straight through to it.
 */
package com.ibm.collaboration.realtime.internal.contacts.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds attributes about a directory entry.
 * 
 */
public class DirectoryInfoImpl implements DirectoryInfoInternal {

  private final Map<String, Object> attributes;

  public DirectoryInfoImpl() {
	  attributes=new HashMap<String, Object>();
  }
  /**
   * Keeps the given map itself, so later changes on either side are shared; with a null map, only
   * hasAttributes and getAttributes work.
   */
  public DirectoryInfoImpl(final Map<String, Object> attributes) {
    this.attributes = attributes;
  }

  public Object get(String key) {
    return this.attributes.get(key);
  }

  public void put(final String key, final Object value) {
    this.attributes.put(key, value);
  }
  
  public void remove(final String key) {
    this.attributes.remove(key);
  }

  /**
   * Returns the live map, so edits by callers change this entry.
   */
  public Map<String, Object> getAttributes() {
    return this.attributes;
  }

  public int getSize() {
    return this.attributes.size();
  }

  public boolean hasKey(Object key) {
    return this.attributes.containsKey(key);
  }

  /**
   * Returns false for a null or empty map, and true once any key is present.
   */
  public boolean hasAttributes() {
    boolean result = false;
    if (this.attributes != null) {
      result = this.attributes.size() > 0;
    }
    return result;
  }

}
