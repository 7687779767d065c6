/*
 * Decodes JSON update messages into one DefaultUpdate per space id, while encode returns null.
 */
package com.ibm.rtccore;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonUpdateEncoder implements UpdateEncoder {

	@Override
	public String encode(Update rtcUpdate) throws IOException {
		// Encoding is not supported for json
		return null;
	}

	/**
	 * Expects an object whose update array holds operations with sid, cn, type, op, key, value and
	 * an optional time. Operations are grouped by sid and keep their input order within a space,
	 * so sids A, B, A yield two updates, with A holding two operations. The order of the returned
	 * list follows the HashMap, not the input.
	 */
	@Override
	public List<DefaultUpdate> decode(String encodedUpdate) throws IOException {
		// Map of spaceId --> update
		Map<String, DefaultUpdate> updates = new HashMap<String, DefaultUpdate>();
		
		JSONObject jo = (JSONObject) JSONObject.parse(encodedUpdate);
		JSONArray ja = (JSONArray) jo.get("update");
		
		for (Iterator<JSONObject> it = ja.iterator(); it.hasNext();) {

			JSONObject jsonObjOp = it.next();

			// Get update object values
			String spaceId = (String) jsonObjOp.get("sid");
			String channel = (String) jsonObjOp.get("cn");
			String type = (String) jsonObjOp.get("type");
			String op = (String) jsonObjOp.get("op");
			String key = (String) jsonObjOp.get("key");
			// -1 marks an operation whose time is absent or null.
			long ts = -1L;
			if (jsonObjOp.containsKey("time")) {
				Object timeObj = jsonObjOp.get("time");
				if (timeObj != null) {
					ts = (Long)timeObj;
				}
			}
			// Nested JSON objects and arrays are serialized again, so every value reaches
			// OperationMemento as a string.
			Object value = jsonObjOp.get("value");
			if (value instanceof JSONObject)
				value = ((JSONObject)value).serialize();
			else if (value instanceof JSONArray)
				value = ((JSONArray)value).serialize();
			
			DefaultUpdate update = getUpdateForSpace(updates, spaceId);
			
			OperationMemento operation = new OperationMemento(channel, type, op, key, value.toString(), ts);
			update.addOperation(operation);
		}		
		
		return new ArrayList<DefaultUpdate>(updates.values());
	}

	/**
	 * Returns the existing update for the space, or creates and registers an empty one, so each
	 * sid maps to exactly one DefaultUpdate.
	 */
	protected DefaultUpdate getUpdateForSpace(Map<String, DefaultUpdate> updates, String spaceId) {
		DefaultUpdate update = updates.get(spaceId);
		if (update == null) {
			update = new DefaultUpdate(spaceId);
			updates.put(spaceId, update);
		}
		return update;
	}
}
