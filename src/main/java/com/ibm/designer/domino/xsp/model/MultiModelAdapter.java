/*
 * Keyed store of saveable models backed by a raw HashMap: adding under an existing key replaces
 * the old model and returns it, while get and remove return null for absent keys.
 */
package com.ibm.designer.domino.xsp.model;

import java.util.HashMap;
import java.util.Iterator;

public class MultiModelAdapter implements IMultiModelAdapter {
	HashMap _map = new HashMap();

	public ISaveableModel addModel(String key, ISaveableModel model) {
	 return (ISaveableModel)_map.put(key, model);
	}

	public ISaveableModel getModel(String key) {
	
		return (ISaveableModel)_map.get(key);
	}

	public Iterator valueIterator() {
		return _map.values().iterator();
	}

	public ISaveableModel removeModel(String key) {
		return (ISaveableModel)_map.remove(key);
	}

}
